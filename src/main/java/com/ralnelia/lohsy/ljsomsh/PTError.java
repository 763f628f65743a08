/*
 * Defines an unchecked throwable that carries an integer code and a message, together with the
 * table of code values. The codes cluster by leading digits: 1001xx for network and SDK-side
 * failures, 2001xx for login and token state, 3xxxxx for billing channels, 500200 for game-server
 * replies, and 0 for success.
 */
package com.ralnelia.lohsy.ljsomsh;

/**
 * Because it extends Error, it is unchecked and is not caught by catch (Exception e); only catch
 * (Error) or catch (Throwable) catches it.
 */
public class PTError extends Error {

	private static final long serialVersionUID = 1L;

    public static final int MOERROR_OK = 0;

    /**
     * 网络错误
     */
    public static final int MOERROR_NETWORK_ERROR = 100100;
	
	/**
	 * SDK 内部错误
	 */
	public static final int MOERROR_ARGS_ERROR = 100103;
	/**
	 * Declaration order differs from numeric order: ARGS_ERROR above is 100103, while these two
	 * are 100101 and 100102.
	 */
	public static final int MOERROR_DATA_ERROR = 100101;
	public static final int MOERROR_INTERNAL_ERROR = 100102;
	public static final int MOERROR_CLIENT_ERROR = 100104;
	
	/**
	 * UI响应错误
	 */
	public static final int MOERROR_UI_RESP_ERROR = 100105;
	
	/**
	 * 用户错误
	 */
	public static final int MOERROR_USER_NO_LOGIN = 200100; 
	public static final int MOERROR_USER_RE_LOGIN = 200101;
	
	/**
	 * Token错误
	 */
	public static final int MOERROR_AUTH_FAIL = 200102; 
    public static final int MOERROR_TOKEN_CANCELLED = 200103; // 登录取消
    public static final int MOERROR_TOKEN_INVALID = 200104;
    public static final int MOERROR_TOKEN_EXPIRED = 200105;
	
	/**
	 * 支付相关错误
	 */
	public static final int MOERROR_PRODUCT_INVALID = 300100;
	public static final int MOERROR_REQUEST_PRODUCTS_FAIL = 300101;
	public static final int MOERROR_IAP_IS_DISABLED = 300102; // 游戏内支付功适被限制
	public static final int MOERROR_PROCESSING_PAYMENTS = 300103;
	public static final int MOERROR_CREATE_ORDER_FAIL = 300104;
	public static final int MOERROR_COMPLETE_ORDER_FAIL = 300105;
	
	public static final int MOERROR_BILLING_CANCELLED = 300106;
	public static final int MOERROR_BILLING_ERROR = 300107;
	
	public static final int MOERROR_GOOGLE_IAB_DISCONNECTED = 300301; // 服务未连接
	public static final int MOERROR_GOOGLE_IAB_CANCELLED = 300302; // 支付取消
	public static final int MOERROR_GOOGLE_IAB_ERROR = 300303;
	
	public static final int MOERROR_MYCARD_CANCELLED = 300401;
	public static final int MOERROR_MYCARD_BILLING_ERROR = 300402;
	public static final int MOERROR_MYCARD_INGAME_ERROR = 300403;
	public static final int MOERROR_MYCARD_MEMBER_ERROR = 300404;
	
	public static final int MOERROR_ONESTORE_BILLING_ERROR = 300405;
    public static final int MOERROR_ONESTORE_REQUEST_ERROR = 300406;
    
    public static final int MOERROR_MOL_BILLING_ERROR = 300407;
	
	/**
	 * 游戏服错误
	 */
	public static final int MOERROR_SERVER_RET_ERROR = 500200;
	 
    private int mCode;

    private String mMessage;

    public PTError(final int code, final String message) {
    	// A null message becomes the empty string, so getMessage never returns null; e.g. new
    	// PTError(100100, null).toString() gives "MOError: 100100|".
    	String tips = "";
    	if (null != message) {
    		tips = message;
    	}
        mCode = code;
        mMessage = tips;
    }
    
    @Override
    public String toString() {
        return "MOError: " + mCode + "|" + mMessage;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

}
