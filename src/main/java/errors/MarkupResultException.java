package errors;

/** Reports a failure while taking back the result of the image markup screen; wraps its cause. */
public class MarkupResultException extends Exception {

    public MarkupResultException(Throwable cause) {
        super(cause);
    }
}
