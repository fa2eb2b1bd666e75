package errors;

/** The note (or the version of it asked for) is not available locally. */
public class NoteUnavailableException extends RuntimeException {
    public NoteUnavailableException() {
        super();
    }

    public NoteUnavailableException(String message) {
        super(message);
    }

    public NoteUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoteUnavailableException(Throwable cause) {
        super(cause);
    }
}
