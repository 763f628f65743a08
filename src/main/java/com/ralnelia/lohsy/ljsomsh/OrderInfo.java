/*
 * Carries one purchase order's identifiers, buyer, role and goods, plus a paid flag that starts
 * false. It renders the fields a payment request needs as a query string.
 */
package com.ralnelia.lohsy.ljsomsh;

public class OrderInfo {
    /**
     * 订单编号
     */
    private String sessionToken;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * appid
     */
    private String appId;
    /**
     * 服务器id
     */
    private String serverId;
    /**
     * 角色名
     */
    private String roleName;
    /**
     * 商品信息
     */
    private PTGoods goods;
    /**
     * 扩展1
     */
    private String extra1;
    /**
     * 扩展2
     */
    private String extra2;
    /**
     * 备注
     */
    private String remark;
    /**
     * 是否已支付
     */
    private boolean paid;


    /**
     * 构造函数
     * @param sessionToken 订单编号
     * @param userId 用户id
     * @param deviceId 设备识别id
     * @param appId 应用id
     * @param serverId 服务器id，zoneId
     * @param roleName 角色名字
     * @param goods 应用内商品
     * @param extra1 扩展属性
     * @param extra2 扩展属性
     */
    public OrderInfo(String sessionToken, String userId, String deviceId, String appId, String serverId, String roleName, PTGoods goods, String extra1, String extra2, String remark) {
        this.sessionToken = sessionToken;
        this.userId = userId;
        this.deviceId = deviceId;
        this.appId = appId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.goods = goods;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.remark = remark;
        this.paid = false;
    }

    /**
     * Serializes the order into the request parameters; sessionToken, remark and the paid flag are
     * not included.
     */
    public String toQueryString() {
        String r_serverId = this.serverId, r_roleName = this.roleName, r_extra1 = this.extra1, r_extra2 = this.extra2;
        // serverId, roleName, extra1 and extra2 must be non-null, since isEmpty is called on them.
        // Each is URL-encoded only when non-empty, so an empty value stays empty.
        if (!r_serverId.isEmpty()) {
            r_serverId = MOUtil.urlEncode(r_serverId);
        }
        if (!r_roleName.isEmpty()) {
            r_roleName = MOUtil.urlEncode(r_roleName);
        }
        if (!r_extra1.isEmpty()) {
            r_extra1 = MOUtil.urlEncode(r_extra1);
        }
        if (!r_extra2.isEmpty()) {
            r_extra2 = MOUtil.urlEncode(r_extra2);
        }

        // The goods type becomes "channel", its identifier "productName" and its locale "locale";
        // goods must be non-null.
        PTGoods g = this.goods;
        String strChannel = g.getType();
        String strProductName = g.getIdentifier();
        String strLanguage = g.getLocale();

        // deviceId, appId, userId and the goods values are appended without encoding, and the
        // string has no leading "&".
        return ("device=" + this.deviceId + "&appId=" + this.appId + "&userId=" + this.userId +
                "&channel=" + strChannel + "&productName=" + strProductName + "&locale=" + strLanguage +
                "&serverId=" + r_serverId + "&roleName=" + r_roleName +
                "&extra1=" + r_extra1 + "&extra2=" + r_extra2);
    }

    public void setSessionToken(String value) {
        this.sessionToken = value;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    public PTGoods getGoods() {
        return this.goods;
    }

    public void setPaid(boolean value) {
        this.paid = value;
    }

    public boolean isPaid() {
        return this.paid;
    }

    /** A test order, which the platform marks paid when it creates it. */
    public boolean isSandbox() {
        // Reads the same paid field that isPaid returns.
        return this.paid;
    }
}
