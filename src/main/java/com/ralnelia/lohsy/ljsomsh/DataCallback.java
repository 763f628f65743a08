/*
 * Receives the outcome of a loader request as a result code and payload.
 */
package com.ralnelia.lohsy.ljsomsh;

public interface DataCallback {
    void onResult(int err, Object args);

    void onError(PTError err);
}
