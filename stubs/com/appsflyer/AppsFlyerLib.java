/* Stand-in for the AppsFlyer SDK (ad attribution, not rebuilt): each call is printed with its values. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The listener is never called, unlike the SDK's.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        System.out.println("AppsFlyer: init " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        System.out.println("AppsFlyer: startTracking " + application.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer: trackEvent " + eventName + " " + eventValues);
    }
}
