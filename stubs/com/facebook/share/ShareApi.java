/*
 * Stand-in for the Facebook SDK's ShareApi (see com.facebook.FacebookSdk): a share posts at once as
 * the signed-in user and answers with the new post's id.
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.concurrent.atomic.AtomicInteger;

public class ShareApi {
    private static final AtomicInteger posts = new AtomicInteger();

    public static void share(Object content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Posts even with nobody signed in, and never fails.
        final String postId = (token != null ? token.getUserId() : FacebookSdk.userId()) + "_" + posts.incrementAndGet();
        System.out.println("Facebook: share " + content + " -> " + postId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Sharer.Result(postId)));
    }
}
