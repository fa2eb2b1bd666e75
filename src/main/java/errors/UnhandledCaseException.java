package errors;

/** A switch or branch reached a case the code does not handle. */
public class UnhandledCaseException extends RuntimeException {
    public UnhandledCaseException() {
        super();
    }

    public UnhandledCaseException(String message) {
        super(message);
    }

    public UnhandledCaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnhandledCaseException(Throwable cause) {
        super(cause);
    }
}
