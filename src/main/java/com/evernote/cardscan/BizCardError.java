/*
 * Holds the result of a failed card-scan step as an error code plus an optional exception. Both
 * are set once by one of two constructors and are read back through getters or a log-friendly
 * string.
 */
package com.evernote.cardscan;

import app.util.LogHelper;

public class BizCardError {
    // --------------------------------------------------------------------------------------------
    // Public Methods
    // --------------------------------------------------------------------------------------------

    public BizCardError(int errorCode) {
        mErrorCode = errorCode;
        // The single-argument form stores no exception, so getException returns null for errors
        // built this way.
        mException = null;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Exception getException() {
        return mException;
    }
    @Override
    public String toString() {
        // The code is formatted through LogHelper.intToString, and an exception, when present, is
        // wrapped in double quotes, while a missing one prints as null.
        return "CardscanManagerError{"
                + " mErrorCode:" + LogHelper.intToString(mErrorCode)
                + ", mException:" + (null != mException ? ('"' + mException.toString() + '"') : "null")
                + " }";
    }

    public BizCardError(int errorCode, Exception exception) {
        mErrorCode = errorCode;
        mException = exception;
    }
    // --------------------------------------------------------------------------------------------
    // Private Members
    // --------------------------------------------------------------------------------------------

    private final int mErrorCode;
    private final Exception mException;

}
