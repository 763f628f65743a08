/* Stand-in for the Facebook SDK's Profile (see FacebookSdk): the signed-in user, if any. */
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}
