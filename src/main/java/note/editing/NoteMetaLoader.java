/*
 * Reads one note's metadata from the account's content provider into a MetaInfo. loadMetaInfo
 * queries the note row by guid and picks the linked or plain column projection by emailTo. It
 * copies the columns by position through readMetaInfo. For an app-data merge, it then fills the
 * target's app data from key/value rows returned by a second query. getMetaInfoOrNull and
 * getMetaInfo2 return null on any failure, while loadMetaInfoInto fills a caller's object and
 * throws NoteNotFoundException.
 */
package note.editing;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.ProviderContract;

import errors.NoteNotFoundException;

import content.ContentClass;

public class NoteMetaLoader {

    protected static final Logger2 LOG = new Logger2(NoteMetaLoader.class.getSimpleName(), null);

    /**
     * When loadTargetInto is null a new MetaInfo is built and its change flags cleared (clear4); otherwise the given
     * one is only refreshed and its change flags are kept.
     */
    private static MetaInfo loadMetaInfo(@NonNull BaseAccount account, String noteGuid, boolean emailTo,
                                         boolean mergeInfo, MetaInfo loadTargetInto, boolean isForAppDataMerge) throws NoteNotFoundException {

        LOG.debug("getMetaInfo()::guid=" + noteGuid, null);

        Cursor cursor = null;
        try {
            // emailTo picks both the URI variant and the projection. LINKED_NOTE_COLUMNS reads the
            // notebook from linked_notebook_guid and has no size columns.
            if (emailTo) {
                cursor = account.getProvider()
                        .query(Uri.withAppendedPath(ProviderContract.getNotesUri(mergeInfo, emailTo), noteGuid),
                                LINKED_NOTE_COLUMNS, null, null, null);
            } else {
                cursor = account.getProvider()
                        .query(Uri.withAppendedPath(ProviderContract.getNotesUri(mergeInfo, emailTo), noteGuid),
                                NOTE_COLUMNS, null, null, null);
            }

            // A null cursor and an empty result both mean the note is absent; only the first row
            // is read.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new NoteNotFoundException("note not found " + noteGuid);
            }

            if (loadTargetInto == null) {
                loadTargetInto = new MetaInfo();
                loadTargetInto.setGuid(noteGuid);
                loadTargetInto.setUser(account);
                // readMetaInfo's third parameter receives emailTo, not mergeInfo. It must be true
                // exactly when LINKED_NOTE_COLUMNS was queried, because that projection ends at
                // index 24 and lacks size columns 25 and 26.
                readMetaInfo(cursor, loadTargetInto, emailTo);
                loadTargetInto.clear4(); // loaded values are not pending changes
            } else {
                readMetaInfo(cursor, loadTargetInto, emailTo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LOG.debug("getMetaInfo()::contentclass=" + loadTargetInto.getContentClass(), null);

        if (isForAppDataMerge) {
            try {
                // The cursor variable is reused only after the first cursor was closed. The guid
                // comes from the target, so a caller-supplied MetaInfo is matched by its own guid
                // rather than by noteGuid.
                cursor = account.getProvider()
                        .query(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                                new String[]{"key", "value"},
                                "guid=?",
                                new String[] {loadTargetInto.getGuid()},
                                null);
                // App data is cleared only when at least one row exists, so with no rows a
                // supplied target keeps its previous app data.
                if (cursor != null && cursor.moveToFirst()) {
                    loadTargetInto.clearAppData();
                    do {
                        loadTargetInto
                                .putAppData(cursor.getString(cursor.getColumnIndex("key")),
                                        cursor.getString(cursor.getColumnIndex("value")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return loadTargetInto;
    }

    /**
     * Reads columns by position, so the indexes must match the NOTE_COLUMNS and
     * LINKED_NOTE_COLUMNS order; e.g. 22 is titleQuality and 24 is place_name. The two arrays
     * agree on indexes 0 to 24. Here mergeInfo only gates the size reads and is passed on to
     * setNotebook.
     */
    private static void readMetaInfo(Cursor cursor, MetaInfo metaInfo, boolean mergeInfo) {
        metaInfo.setTitle(cursor.getString(2));
        metaInfo
                .setUsn(cursor.getInt(1))
                .setTitleQuality(cursor.getInt(22))
                .setNotebook(cursor.getString(3), mergeInfo)
                .setSubjectDate(cursor.getLong(4))
                .setAuthor(cursor.getString(5))
                .setSource(cursor.getString(6))
                .setSourceUrl(cursor.getString(7))
                .setSourceApplication(cursor.getString(8))
                .setPlaceName(cursor.getString(24))
                .setContentClass(ContentClass.fromString(cursor.getString(17)))
                .setContentHash(cursor.getBlob(12))
                .setContentLength(cursor.getInt(13))
                .setNoteStateMask(cursor.getInt(18))
                .setConflictNoteGuid(cursor.getString(19))
                .setUpdated(cursor.getLong(20))
                .setCreated(cursor.getLong(21))
                .setNoteRestrictions(cursor.getInt(23));

        if (!mergeInfo) {
            metaInfo.setSize(cursor.getLong(25));
            metaInfo.setSizeDelta(cursor.getLong(26));
        }

        // Built from task_date, task_due_date and task_complete_date, at indexes 14 to 16.
        metaInfo.setReminder(new Reminder(cursor.getLong(14), cursor.getLong(15), cursor.getLong(16)));

        Position position;
        // A position needs both latitude and longitude non-null, else Position.EMPTY is used. A
        // null altitude stays null, so (lat, lon, NULL) gives Position(lat, lon, null).
        if (!cursor.isNull(9) && !cursor.isNull(10)) {
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);
            Double altitude = null;
            if (!cursor.isNull(11)) {
                altitude = cursor.getDouble(11);
            }

            position = new Position(latitude, longitude, altitude);
        } else {
            position = Position.EMPTY;
        }
        metaInfo.setPosition(position);
    }

    /**
     * Row layout that readMetaInfo reads by position; reordering or inserting entries shifts every
     * later index.
     */
    public static final String[] NOTE_COLUMNS = new String[] {
            "guid",
            "usn",
            "title",
            "notebook_guid",
            "subject_date",
            "author",
            "source",
            "source_url",
            "source_app",
            "latitude",
            "longitude",
            "altitude",
            "content_hash",
            "content_length",
            "task_date",
            "task_due_date",
            "task_complete_date",
            "content_class",
            "state_mask",
            "conflict_guid",
            "updated",
            "created",
            "titleQuality",
            "note_restrictions",
            "place_name",
            "size",
            "size_delta"
    };

    /**
     * Same order as NOTE_COLUMNS through place_name at index 24, but with linked_notebook_guid at
     * index 3 and no size columns.
     */
    public static final String[] LINKED_NOTE_COLUMNS = new String[]{
            "guid",
            "usn",
            "title",
            "linked_notebook_guid",
            "subject_date",
            "author",
            "source",
            "source_url",
            "source_app",
            "latitude",
            "longitude",
            "altitude",
            "content_hash",
            "content_length",
            "task_date",
            "task_due_date",
            "task_complete_date",
            "content_class",
            "state_mask",
            "conflict_guid",
            "updated",
            "created",
            "titleQuality",
            "note_restrictions",
            "place_name"
    };

    /**
     * Passes false for both merge flags; returns null when the note is missing or loading fails.
     */
    public static MetaInfo getMetaInfo2(@NonNull BaseAccount account, String noteGuid, boolean emailTo) {
        return getMetaInfoOrNull(account, noteGuid, emailTo, false, false);
    }

    /**
     * useTempTablesForAppDataMerge only selects the notes URI variant. Any exception,
     * NoteNotFoundException included, is logged and turned into null.
     */
    public static MetaInfo getMetaInfoOrNull(@NonNull BaseAccount account, String noteGuid, boolean emailTo, boolean useTempTablesForAppDataMerge, boolean isForAppDataMerge) {
        MetaInfo metaInfo;
        try {
            metaInfo = loadMetaInfo(account, noteGuid, emailTo, useTempTablesForAppDataMerge, null, isForAppDataMerge);
        } catch (Exception e) {
            LOG.error("getMetaInfo() error: ", e);
            metaInfo = null;
        }

        return metaInfo;
    }

    /**
     * Refreshes the given target in place and keeps its change flags; the returned MetaInfo is
     * discarded.
     */
    public static void loadMetaInfoInto(@NonNull BaseAccount account, String noteGuid, boolean emailTo,
                                        boolean mergeInfo, MetaInfo loadTargetInto, boolean isForAppDataMerge) throws NoteNotFoundException {
        loadMetaInfo(account, noteGuid, emailTo, mergeInfo, loadTargetInto, isForAppDataMerge);
    }
}
