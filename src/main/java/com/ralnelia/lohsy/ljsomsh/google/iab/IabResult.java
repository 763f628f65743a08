/*
 * Pairs a response code with a readable message. Only code zero counts as success.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

public class IabResult {

    int code;
    String message;

    public IabResult( int aCode, String aMessage ) {
        code = aCode;
        // A null or blank message falls back to IabHelper's text for the code. Otherwise that text
        // is appended, so "timeout" becomes "timeout (response: X)", where X is the text for the
        // code.
        if (null == aMessage || aMessage.trim().length() == 0) {
            message = IabHelper.getResponseString(aCode);
        } else {
            message = aMessage + " (response: " + IabHelper.getResponseString(aCode) + ")";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
