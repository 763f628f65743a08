/*
 * Stand-in for Google Play services' sign-in screen (see com.google.android.gms.auth.api.Auth): it
 * returns the account of the stand-in's setting as its result and finishes.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("google.accountId", "200000000000001");
        Intent data = new Intent();
        data.putExtra("id", id);
        data.putExtra("email", System.getProperty("google.email", "player@example.com"));
        data.putExtra("idToken", System.getProperty("google.idToken", "google-token-" + id));
        System.out.println("Google: signed in " + id);
        // Always RESULT_OK; the real screen lets the user cancel.
        setResult(RESULT_OK, data);
        finish();
    }
}
