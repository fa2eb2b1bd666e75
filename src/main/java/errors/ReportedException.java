package errors;

/**
 * Wraps a caught exception so that it can be handed to the crash reporter as a report of its own,
 * keeping the original as cause.
 */
public class ReportedException extends RuntimeException {

    public ReportedException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public ReportedException(String message) {
        super(message);
    }
}
