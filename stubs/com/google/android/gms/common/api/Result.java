/* Stand-in for Google Play services' Result (see auth.api.Auth). */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
