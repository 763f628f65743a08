/* Stand-in for Helpshift's All API provider (see com.helpshift.Core). */
package com.helpshift;

public final class All {
    private static final All instance = new All();

    public static All getInstance() {
        return instance;
    }
}
