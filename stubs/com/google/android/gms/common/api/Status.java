/* Stand-in for Google Play services' Status (see auth.api.Auth). */
package com.google.android.gms.common.api;

public class Status implements Result {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Success means no message here, unlike Play services' status code.
     */
    public boolean isSuccess() {
        return statusMessage == null;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
