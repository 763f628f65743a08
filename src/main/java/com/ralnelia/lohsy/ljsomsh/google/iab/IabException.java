/*
 * A checked exception that carries an IabResult, with the result's message as its own. The
 * code-and-message constructors build the IabResult first, so the message follows IabResult's
 * formatting.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

public class IabException extends Exception {

    IabResult mResult;

    public IabException( IabResult result ) {
        this(result, (Exception)null);
    }

    public IabException( int response, String message ) {
        this(new IabResult(response, message) );
    }

    public IabException( IabResult result, Exception cause ) {
        // result must be non-null, because its message is read before the super constructor runs.
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException( int response, String message, Exception cause ) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return mResult;
    }
}
