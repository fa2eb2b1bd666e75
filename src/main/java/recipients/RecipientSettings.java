package recipients;

/**
 * Which access levels the sharer may NOT give to people they share a notebook with (from the
 * notebook's restrictions): full access, modify, and read plus activity.
 */
public class RecipientSettings {

    private final boolean noSetFullAccess;
    private final boolean noSetModify;
    private final boolean noSetReadPlusActivity;

    public RecipientSettings(boolean noSetFullAccess, boolean noSetModify, boolean noSetReadPlusActivity) {
        this.noSetFullAccess = noSetFullAccess;
        this.noSetModify = noSetModify;
        this.noSetReadPlusActivity = noSetReadPlusActivity;
    }

    public boolean isNoSetFullAccess() {
        return noSetFullAccess;
    }

    public boolean isNoSetModify() {
        return noSetModify;
    }

    public boolean isNoSetReadPlusActivity() {
        return noSetReadPlusActivity;
    }
}
