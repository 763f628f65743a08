/*
 * Login result callbacks: the user on success, a PTError on failure, and a cancel with no
 * arguments.
 */
package com.ralnelia.lohsy.ljsomsh;

/*
* 登陆回调器
 */
public interface PTLoginCallBack {
    /*
      回调参数：
      -- 1. 用户对象
     */
    public void loginSuccess(PTUser user);
    /*
    回调参数：
    -- 1. 错误对象
    */
    public void loginFailure(PTError error);

    public void loginCancelled();

}
