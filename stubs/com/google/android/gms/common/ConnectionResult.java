/* Stand-in for Google Play services' ConnectionResult (see auth.api.Auth). */
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        // Success is a null message here, not a code.
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
