/*
 * Models one pending web clip for a note, keyed by account, note guid and an optional linked
 * notebook guid. The static factories map a ClipMode to LocalWebClip, CompositeClip or UrlClip.
 * Each constructor reads the note's stored retry count, from linked or personal note-attribute
 * data. saveAttempts writes that count back under the same key, so the count survives when a task
 * is rebuilt from the database.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import query.StringConverter;
import app.model3.StorageType;
import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

public abstract class ClipTask {

    protected static final logging.Logger2 LOG = new logging.Logger2(ClipTask.class.getSimpleName(), null);
    protected final BaseAccount account;
    protected final String guid;
    protected final String linkedNotebookGuid;
    protected final String url;
    protected final ClipMode clipMode;
    /**
     * Retry count loaded in the constructor from the ANDROID_CLIP_ATTEMPT attribute and changed
     * only through saveAttempts.
     */
    protected int attempts;

    /**
     * Rebuilds a task from its stored row. The mode string goes through fromDbValue, so an unknown
     * or null value yields a FULL_PAGE UrlClip. The stored localId is passed on to local and
     * composite clips, and ARTICLE, FULL_PAGE and LOGIN_REQUIRED all take the default UrlClip
     * branch.
     */
    public static ClipTask createFromDb(BaseAccount account, String url, String guid, String linkedNotebookGuid, String clipMode, String content, String localId) {
        ClipMode mode = ClipMode.fromDbValue(clipMode);
        switch (mode) {
            case LOCAL: return new LocalWebClip(account, url, guid, linkedNotebookGuid, localId);
            case FULL_PAGE_AND_LOCAL: return new CompositeClip(account, url, guid, linkedNotebookGuid, content, localId);
            default: return new UrlClip(account, url, guid, linkedNotebookGuid, mode, content);
        }
    }

    /**
     * Same mapping as createFromDb, but local and composite clips get a null localId.
     */
    public static ClipTask create(BaseAccount account, String url, String guid, String linkedNotebookGuid, ClipMode clipMode, String content, String localId) {
        switch (clipMode) {
            case LOCAL: return new LocalWebClip(account, url, guid, linkedNotebookGuid, null);
            case FULL_PAGE_AND_LOCAL: return new CompositeClip(account, url, guid, linkedNotebookGuid, content, null);
            default: return new UrlClip(account, url, guid, linkedNotebookGuid, clipMode, content);
        }
    }

    /**
     * Fields are assigned before the query because isLinked reads linkedNotebookGuid and the query
     * filters on guid.
     */
    public ClipTask(BaseAccount account, String url, String guid, String linkedNotebookGuid, ClipMode clipMode) {
        this.account = account;
        this.guid = guid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.url = url;
        this.clipMode = clipMode;
        // Takes the first stored value as an integer, or 0 when the note has no attempt row.
        attempts = ProviderQueries.uriQuery(
                (isLinked() ? ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI : ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI)
                ).columns("value").where("guid=? AND key=?").whereArgs(guid, "ANDROID_CLIP_ATTEMPT").execute(account).firstOrDefault(StringConverter.INTEGER, 0);
    }

    public void prepare() throws Exception {
        // default nop
    }

    public String getLocalUrl() {
        return null;
    }

    abstract public String getTaskType();

    public int getPriority() {
        return 3;
    }

    public boolean isNonEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Any non-null guid, even an empty string, counts as linked.
     */
    public final boolean isLinked() {
        return linkedNotebookGuid != null;
    }

    /**
     * The field is set first, so getAttempts returns the new value even if the database write
     * below fails.
     */
    public final void saveAttempts(int attempts) {
        this.attempts = attempts;

        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            String tableName = isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            ContentValues cv = new ContentValues();
            cv.put("key", "ANDROID_CLIP_ATTEMPT");
            cv.put("value", String.valueOf(attempts));
            cv.put("guid", guid);
            cv.put("map_type", StorageType.APP_DATA.getValue());
            if (isLinked()) {
                cv.put("linked_notebook_guid", linkedNotebookGuid);
            }
            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is replaced by this
            // one instead of the insert failing.
            db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LOG.error("Error updating clip attempt", e);
        }
    }

    public final int getAttempts() {
        return attempts;
    }

    public final String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    public final String getGuid() {
        return guid;
    }

    /** The guid of the note this clip fills (same as getGuid). */
    public final String getNoteGuid() {
        return guid;
    }

    public final String getUrl() {
        return url;
    }

    public final ClipMode getClipMode() {
        return clipMode;
    }

    public enum ClipMode {

        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"),
        FULL_PAGE_AND_LOCAL("full_and_local");

        /**
         * Matches the exact, case-sensitive string: "full_and_local" gives FULL_PAGE_AND_LOCAL,
         * while null, "Full" or any unknown value gives FULL_PAGE.
         */
        @NonNull public static ClipMode fromDbValue(String dbValue) {
            for (ClipMode cm : values()) {
                if (cm.getDbValue().equals(dbValue)) {
                    return cm;
                }
            }
            // by default, request a full page clip
            return FULL_PAGE;
        }

        private final String mDbValue;

        ClipMode(String dbValue) {
            mDbValue = dbValue;
        }

        public String getDbValue() {
            return mDbValue;
        }
    }
}
