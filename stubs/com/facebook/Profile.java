/* Stand-in for the Facebook SDK's Profile (see FacebookSdk): the signed-in user, if any. */
package com.facebook;

public class Profile {
    private final String id;

    Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token.getUserId());
    }

    public String getId() {
        return id;
    }
}
