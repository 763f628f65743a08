/*
 * Stand-in for the PartyTrack SDK's Track class (ad attribution, not rebuilt): each call is printed
 * with its values.
 */
package it.partytrack.sdk;

import android.content.Context;

public class Track {
    /** Debug logging on or off. */
    public static void setDebugMode(boolean debug) {
        System.out.println("PartyTrack: debug " + debug);
    }

    /** Starts tracking for the app. */
    public static void start(Context context, int appId, String appKey) {
        System.out.println("PartyTrack: start " + appId + " " + appKey);
    }

    /** A payment: item, price, currency and count. */
    public static void payment(String item, float price, String currency, int count) {
        System.out.println("PartyTrack: payment " + item + " " + price + " " + currency + " x" + count);
    }
}
