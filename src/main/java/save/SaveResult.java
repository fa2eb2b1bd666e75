package save;

/**
 * The outcome of a note save: a status (1 saved, 2 saved and synced, 0 not saved), the lock
 * status of the note at that time and a message for the user.
 */
public class SaveResult {
    public static final int STATUS_NOT_SAVED = 0;
    public static final int STATUS_SAVED = 1;
    public static final int STATUS_SYNCED = 2;

    public final int status;
    public final int lockStatus;
    public final String message;

    public SaveResult(int status, int lockStatus, String message) {
        this.status = status;
        this.lockStatus = lockStatus;
        this.message = message;
    }
}
