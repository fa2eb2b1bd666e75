package display;

/** The current display (window) size could not be read. */
public class DisplayException extends RuntimeException {

    public DisplayException(String message) {
        super(message);
    }

    public DisplayException(String message, Throwable cause) {
        super(message, cause);
    }
}
