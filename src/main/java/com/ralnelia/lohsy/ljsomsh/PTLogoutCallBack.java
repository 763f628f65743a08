package com.ralnelia.lohsy.ljsomsh;

/*
* 登出回调器
 */
public interface PTLogoutCallBack {

    /*
      回调参数：
      -- 1. 登出消息
      */
    public void logoutSuccess(String msg);

    /*
    回调参数：
    -- 1. 错误对象
    */
    public void logoutFailure(PTError error);
}
