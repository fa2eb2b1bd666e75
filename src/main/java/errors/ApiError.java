package errors;

/**
 * An API call failed: wraps the cause, or carries the numeric error code the service gave.
 */
public class ApiError extends Exception {
    private final int errorCode;

    public ApiError(Throwable cause) {
        super(cause);
        this.errorCode = -1;
    }

    public ApiError(int errorCode) {
        super("API error " + errorCode);
        this.errorCode = errorCode;
    }

    /** The service's code, or -1 when the error wraps a thrown cause. */
    public int getErrorCode() {
        return errorCode;
    }
}
