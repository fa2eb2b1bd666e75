package errors;

/**
 * An API call failed for a security reason (a security exception, or codes 4 and 5).
 */
public class ApiSecurityError extends ApiError {

    public ApiSecurityError(Throwable cause) {
        super(cause);
    }

    public ApiSecurityError(int errorCode) {
        super(errorCode);
    }
}
