/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt): UnitySendMessage prints each
 * message on a line of its own and keeps it for the start script and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String> messages = new ArrayList<>();

    /**
     * Nothing reaches a GameObject here; Unity calls the named method on that object.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage: " + line);
    }

    /** Every message sent so far, as "object method message". */
    public static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
