/*
 * Stand-in for Google Play services sign-in (not rebuilt). The sign-in intent opens SignInActivity,
 * which answers at once with the account of the stand-in's setting: the system properties
 * google.accountId, google.email and google.idToken.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /**
     * A plain marker here; in Play services it is an Api object.
     */
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SignInActivity.ACTION).setClassName(client.getContext(), SignInActivity.class.getName());
        }

        /** The result that SignInActivity put in the data, or a failure when it holds none. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data.getStringExtra("id");
            if (id == null)
                return new GoogleSignInResult(null);
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("idToken")));
        }
    }
}
