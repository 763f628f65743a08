/*
 * Sends a new password for an account to the passport reset-password endpoint on the controller's
 * configured host and port. It then routes the loader's result code to onResult or onError on the
 * caller's callback. DLResetPWForm passes an MD5 hex digest as newPassword, so the server receives
 * a URL-encoded hash rather than the typed text.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.request;

import android.app.Activity;

import com.ralnelia.lohsy.ljsomsh.ActivityDataLoader;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ResetPasswordRequest extends ActivityDataLoader implements PTConstants {

	/**
	 * Used only to resolve localized error messages for server error codes.
	 */
	private Activity activity;

	public ResetPasswordRequest(PTActivity activity) {
		String host = PTController.instance().getmCaltanixHost();
		int port = PTController.instance().getmCaltanixPort();
		this.activity = activity;
		super.init(activity, host, port, "/platform/passport/resetpassword");
	}


	/**
	 * 重置密码.
	 */
	public void resetPassword(String account, String newPassword) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The account and the password are each URL-encoded before the request is built.
		parameters.put("account", MOUtil.urlEncode(account));
		parameters.put("newpassword", MOUtil.urlEncode(newPassword));
		super.requestData(parameters, false);
	}

	@Override
	protected void notifyCallback(int code, Object data) throws JSONException {
		// Success passes the server data through unchanged. Only MOERROR_SERVER_RET_ERROR gets a
		// looked-up message; other failures carry an empty string.
		if (code == 0) {
			getCallback().onResult(code, data);
		} else if (PTError.MOERROR_SERVER_RET_ERROR == code) {
			// The data for a server error must be a map whose "code" entry is an Integer.
			Integer errorCode = (Integer) ((HashMap<String, Object>) data).get("code");
			String errorMessage = MOUtil.getErrorMessage(activity, errorCode);
			getCallback().onError(new PTError(code, errorMessage));
		} else {
			getCallback().onError(new PTError(code, ""));
		}
	}
}
