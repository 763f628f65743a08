/*
 * Stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt). Its settings name the
 * user that sign-in returns and the friends a game request goes to; they are system properties
 * with the defaults below.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    private static String applicationId;
    private static String applicationName;

    /** The signed-in user's id and access token that a login answers with. */
    public static String userId() {
        return System.getProperty("facebook.userId", "100000000000001");
    }

    public static String accessToken() {
        return System.getProperty("facebook.accessToken", "fb-token-" + userId());
    }

    /** Friends that a game request without recipients is sent to, comma-separated. */
    public static String friends() {
        return System.getProperty("facebook.friends", "100000000000002,100000000000003");
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    /**
     * Nothing here requires this call, while SDK 4.x throws if it was skipped.
     */
    public static void sdkInitialize(Context context) {
        System.out.println("Facebook: sdkInitialize " + applicationId + " " + applicationName);
    }

    /** Answers arrive on the main thread, after the call that asked for them returns. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
