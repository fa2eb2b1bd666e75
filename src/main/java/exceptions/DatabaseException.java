package exceptions;

/**
 * The account database could not be opened or is damaged (e.g. its file is missing from removable
 * storage, or corruption was repaired).
 */
public class DatabaseException extends Exception {
    public DatabaseException() {
        super();
    }

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
