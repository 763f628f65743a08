/*
 * Carries the in-game player's role, server and locale strings plus a free-form extra value.
 * Server, locale and extra can be changed later, while the role is fixed at construction.
 */
package com.ralnelia.lohsy.ljsomsh;

/*
游戏用户数据
 */
public class PTGameUser {

    /**
     * 角色id
     */
    private String mRoleId;

    /**
     * 服务器id
     */
    private String mServerId;

    /**
     * 区域id
     */
    private String mLocale;

    /**
     * 预留参数
     */
    private String mExtra;

    /*
    构造方法
     */
    public PTGameUser(String RoleId,String ServerId,String Locale){
        this.mRoleId = RoleId;
        this.mServerId = ServerId;
        this.mLocale = Locale;
        // The three-argument form stores an empty extra rather than null, so getExtra returns a
        // string even when no extra was given.
        this.mExtra = "";
    }
    /*
    构造方法
     */
    public PTGameUser(String RoleId,String ServerId,String Locale,String Extra){
        this.mRoleId = RoleId;
        this.mServerId = ServerId;
        this.mLocale = Locale;
        this.mExtra = Extra;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setServerId(String sid){
        this.mServerId = sid;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setLocale(String locale)
    {
        this.mLocale = locale;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setExtra(String extra)
    {
        this.mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

}
