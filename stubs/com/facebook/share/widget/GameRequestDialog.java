/*
 * Stand-in for the Facebook SDK's GameRequestDialog (see com.facebook.FacebookSdk): showing it
 * sends the request to the content's recipients, or else to the friends of the stand-in's setting.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Always succeeds without any screen, unlike the SDK, whose dialog lets the user pick or
     * cancel.
     */
    public void show(GameRequestContent content) {
        String to = content.getTo();
        if (to == null || to.isEmpty())
            to = FacebookSdk.friends();
        final Result result = new Result(Arrays.asList(to.split(",")));
        System.out.println("Facebook: game request \"" + content.getTitle() + "\" to " + result.getRequestRecipients());
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
