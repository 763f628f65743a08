/*
 * Reports MOAuth login and logout results; failures carry a PTError, and a login may also be
 * cancelled.
 */
package com.ralnelia.lohsy.ljsomsh;

public interface AuthCallBack {

    void authLoginCancelled(MOAuth auth);

    void authLoginSuccess(MOAuth auth);

    void authLoginFailure(MOAuth auth,PTError error);

    void authLogoutSuccess(MOAuth auth);

    void authLogoutFailure(MOAuth auth,PTError error);
}
