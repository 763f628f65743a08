/*
 * Contract for a login provider: login and logout driven by argument maps, auth listeners, and
 * getters for token, user id, nickname, email and sized picture URL.
 */
package com.ralnelia.lohsy.ljsomsh;

import java.util.Map;

public interface MOAuth {

    enum SIZE {SMALL, MIDDLE, LARGE}

    String getToken();

    String getPictureUrl(SIZE size);

    void addAuthListener(AuthCallBack listener);

    boolean login(Map<String, Object> arg0);

    String getUserId();

    void logout(Map<String, Object> arg0);

    boolean isLoggedIn();

    String getNickname();

    String getEmail();
}
