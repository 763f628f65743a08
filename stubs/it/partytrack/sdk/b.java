/*
 * Stand-in for the PartyTrack SDK (ad attribution, not rebuilt), whose entry class is named b: each
 * call is printed with its values.
 */
package it.partytrack.sdk;

import android.content.Context;

public class b {
    /** Debug logging on or off. */
    public static void a(boolean debug) {
        System.out.println("PartyTrack: debug " + debug);
    }

    /** Starts tracking for the app. */
    public static void a(Context context, int appId, String appKey) {
        System.out.println("PartyTrack: start " + appId + " " + appKey);
    }

    /** A payment: item, price, currency and count. */
    public static void a(String item, float price, String currency, int count) {
        System.out.println("PartyTrack: payment " + item + " " + price + " " + currency + " x" + count);
    }
}
