/*
 * Checked exception for SDK errors, built empty, with a message, or wrapping another exception as
 * its cause.
 */
package com.ralnelia.lohsy.ljsomsh;

public class MOException extends Exception {
    private static final long serialVersionUID = 1L;

    public MOException() {

    }

    public MOException(Exception arg0) {
        super(arg0);
    }

    public MOException(String arg0) {
        super(arg0);
    }
}
