/* Stand-in for the Facebook SDK's AppEventsLogger (see FacebookSdk): each event is printed. */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        System.out.println("Facebook: activateApp");
    }

    public static void deactivateApp(Context context) {
        System.out.println("Facebook: deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        System.out.println("Facebook: logPurchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
