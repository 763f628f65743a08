/*
 * Forwards every broadcast it receives to the listener given at construction and ignores the
 * intent and context. When that listener is null, a broadcast does nothing.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public static interface BroadcastListener {
        void onReceived();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver( final BroadcastListener aListener ) {
        listener = aListener;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        if (listener != null)
            listener.onReceived();
    }
}
