/*
 * Stand-in for the Facebook SDK's LoginManager (see FacebookSdk): a login signs in the user of the
 * stand-in's setting with the permissions asked for, and answers the last registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final AccessToken token = new AccessToken(FacebookSdk.accessToken(), FacebookSdk.userId(), new HashSet<>(permissions));
        System.out.println("Facebook: login " + token.getUserId() + " " + permissions);
        // Always succeeds, with no screen; onCancel and onError are never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (cb != null)
                cb.onSuccess(new LoginResult(token));
        });
    }
}
