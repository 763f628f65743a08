/* Stand-in for Helpshift's InstallException (see com.helpshift.Core). */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
