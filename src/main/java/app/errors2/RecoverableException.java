/*
 * Checked exception whose message, optional cause and recoverable flag are fixed at construction;
 * isRecoverable returns the flag passed to the constructor.
 */
package app.errors2;

public class RecoverableException extends Exception {
    private boolean _bRecoverable = false;

    public RecoverableException(String message, boolean bRecoverable) {
        super(message);
        _bRecoverable = bRecoverable;
    }

    public boolean isRecoverable() {
        return _bRecoverable;
    }

    public RecoverableException(String message, boolean bRecoverable, Throwable throwable) {
        super(message, throwable);
        _bRecoverable = bRecoverable;
    }
}
