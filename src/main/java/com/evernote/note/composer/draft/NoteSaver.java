/*
 * Saves a note's metadata from the composer into the account's note provider. note.isLinked()
 * chooses between the linked-notes tables and the regular notes tables. Each branch builds one
 * ContentValues row: a full row when newNote is false, or only the changed columns otherwise. It
 * then adds the optional fields the note flags as present and always marks the row dirty and
 * cached. App data entries become separate attribute rows, and updates delete and re-add them.
 * Finally the cache manager is told the note is cached if it was not already.
 */
package com.evernote.note.composer.draft;

import app.velvitra.VelviTraStore;
import logging.Logger2;
import app.model3.StorageType;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.client.NoteSyncHelper;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.NullSafeStrings;

import java.util.ArrayList;
import java.util.Map;

/**
 * Binds one account to one note metadata object; the constructor keeps only references, so
 * saveNote reads the note's values as they stand at call time.
 */
class NoteSaver {
    private static final Logger2 LOG;
    private final BaseAccount account;
    private final MetaInfo note;

    NoteSaver(@NonNull BaseAccount account, @NonNull MetaInfo note) {
        this.account = account;
        this.note = note;
    }

    /**
     * The result picks the URIs saveNote writes to and the linked flag passed to note counts and
     * the cache manager; it comes straight from isLinked on the note.
     */
    private boolean isSynchronized(){
        return note.isLinked();
    }

    /**
     * newNote false takes the insert path and true the update path; viewed only matters on insert,
     * syncRelevantChange only on update, and spaceGuid only in the non-linked branch.
     */
    void saveNote(boolean syncRelevantChange, boolean newNote, boolean viewed, String spaceGuid) {
        if (isSynchronized()) {

            // insert is true exactly when newNote is false, which matches the provider insert call
            // near the end of this branch.
            boolean insert = !newNote;
            ContentValues ret = new ContentValues();

            // The note's notebook guid is used as a key into the linked notebooks table; lid stays
            // the fallback when the lookup finds nothing or throws.
            String lid = note.getNotebookGuid();
            String resolvedNotebookGuid = lid;

            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                        new String[]{"notebook_guid"},
                        "guid=?", new String[]{lid}, null);
                // Only the first matching row is read; a null cursor or an empty result leaves
                // resolvedNotebookGuid equal to lid.
                if (cursor != null && cursor.moveToFirst()) {
                    resolvedNotebookGuid = cursor.getString(0);
                }
            } catch (Exception e) {
                // fall back to the linked notebook guid
                resolvedNotebookGuid = lid;
            } finally {
                // Closing here runs on success and after a caught exception alike, so no cursor
                // stays open.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // One timestamp is taken once, so on insert created, updated and last_viewed hold the
            // same value.
            final long current = System.currentTimeMillis();
            if (insert) {
                ret.put("guid", note.getGuid());
                ret.put("created", current);
                ret.put("updated", current);
                if(viewed){
                    ret.put("last_viewed",current);
                }
                ret.put("notebook_guid", resolvedNotebookGuid);
                // Linked inserts start at usn 0, while the non-linked insert copies the note's own
                // usn.
                ret.put("usn", 0);
                ret.put("title", note.getTitle());
                ret.put("titleQuality", note.getTitleQuality());
                ret.put("subject_date", note.getSubjectDate());
                ret.put("source_app", note.getSourceApplication());
                ret.put("linked_notebook_guid", lid);

                ret.put("content_class", note.getContentClass().getValue());

                ret.put("deleted", 0);
                ret.put("is_active", true);
                ret.put("source", note.getSource());
                ret.put("state_mask", note.getNoteStateMask());
            } else {
                // Only changed columns are written here; with syncRelevantChange false and no
                // title, the stored updated time is left as is.
                if (syncRelevantChange || note.hasTitle()) {
                    ret.put("updated", current);
                }

                if (note.hasAddress()) {
                    note.getAddress().putValues(ret, true);
                    // Without a position the coordinate columns are set to null, so the row does
                    // not keep coordinates next to the new address.
                    if (!note.hasPosition()) {
                        ret.putNull("latitude");
                        ret.putNull("longitude");
                        ret.putNull("altitude");
                    }
                }
                ret.put("content_class", note.getContentClass().getValue());
            }

            // These fields apply to both insert and update; each is written only when its has flag
            // is set, so an unset field never overwrites a column.
            if (note.hasValues()) {
                if (note.hasNotebookGuid()) {
                    // linked_notebook_guid takes the note's guid, which is lid, while
                    // notebook_guid takes the looked-up value.
                    ret.put("linked_notebook_guid", note.getNotebookGuid());
                    ret.put("notebook_guid", resolvedNotebookGuid);
                }
                if (note.hasTitle()) {
                    ret.put("title", note.getTitle());
                    ret.put("titleQuality", note.getTitleQuality());
                }
                if (note.hasReminder()) {
                    Reminder reminder = note.getReminder();
                    ret.put("task_due_date", reminder.getDueDateMillis());
                    ret.put("task_complete_date", reminder.getCompletionDateMillis());
                    ret.put("task_date", reminder.getTaskOrderMillis());
                }
                if (note.hasNoteStateMask()) {
                    ret.put("state_mask", note.getNoteStateMask());
                }
                // Coordinates and the reverse-looked-up address are written only when the note has
                // both an address and a position; a null lookup leaves just the coordinates.
                if (note.hasAddress()) {
                    if (note.hasPosition()) {
                        note.getPosition().putValues(ret, true);
                        final Address resolveAddress = NoteSyncHelper.lookupAddressForPosition(this.account, note.getPosition());
                        if (resolveAddress != null) {
                            resolveAddress.putValues(ret, true);
                        }
                    }
                }
                if (note.hasAuthor()) {
                    ret.put("author", note.getAuthor());
                }
                if (note.hasSourceUrl()) {
                    ret.put("source_url", note.getSourceUrl());
                }
                if (note.hasPlaceName()) {
                    ret.put("place_name", note.getPlaceName());
                }
                if (note.hasHighestServiceLevel()) {
                    ret.put("highest_service_level", note.getHighestServiceLevel());
                }
            }

            // These four columns go into every save, whatever else changed, so each save leaves
            // the row dirty and cached.
            ret.put("content_length", note.getContentLength());
            ret.put("content_hash", note.getContentHash());
            ret.put("dirty", true);
            ret.put("cached", true);

            String notebookGuid = note.getNotebookGuid();

            // mCvals stays null when the note has no app data; otherwise it holds one row per
            // entry, tagged with the APP_DATA storage type and lid as linked notebook guid.
            ArrayList<ContentValues> mCvals = null;
            if (note.hasAppData()) {
                mCvals = new ArrayList<>();
                for (Map.Entry<String, String> entry : note.getAppData().entrySet()) {
                    ContentValues cAppData = new ContentValues();
                    cAppData.put("guid", note.getGuid());
                    cAppData.put("key", entry.getKey());
                    cAppData.put("value", entry.getValue());
                    cAppData.put("map_type", StorageType.APP_DATA.getValue());
                    cAppData.put("linked_notebook_guid", notebookGuid);
                    mCvals.add(cAppData);
                }
            }

            // A non-null Uri shows the insert produced a row; only then is the count of the
            // notebook read back from ret updated.
            if (!newNote) {
                Uri uri = account.getNoteProvider().insert(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, ret);
                if (uri != null) {
                    String guid = ret.getAsString("notebook_guid");
                    account.getNotebookStore().updateNoteCount(guid, isSynchronized(),true,1);
                }

                if (mCvals != null && mCvals.size() > 0) {
                    DisplayUtils.bulkInsert(account, mCvals, true, ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI);
                }
            } else {
                // The update is followed by deleting every attribute row for this guid and then
                // re-adding the current ones, so removed keys disappear; reversing the order would
                // wipe the fresh rows.
                account.getNoteProvider().update(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, ret, "guid =? ", new String[]{note.getGuid()});
                account.getDeleteHelper().delete3(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "guid =? ", new String[]{note.getGuid()});

                if (mCvals != null && mCvals.size() > 0) {
                    DisplayUtils.bulkInsert(account, mCvals, true, ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI);
                }
            }

        } else {
            // Mirrors the linked branch against the regular notes URIs, with no notebook lookup;
            // it also writes size, size_delta and the note's usn.
            final long current = System.currentTimeMillis();
            ContentValues ret = new ContentValues();

            if (!newNote) {
                ret.put("guid", note.getGuid());
                ret.put("notebook_guid", note.getNotebookGuid());
                ret.put("created", current);
                ret.put("updated", current);
                if(viewed){
                    ret.put("last_viewed",current);
                }
                // Inserted rows start with a note_share_date of 0.
                ret.put("note_share_date",0);
                ret.put("usn", note.getUsn());
                ret.put("title", note.getTitle());
                ret.put("titleQuality", note.getTitleQuality());
                ret.put("subject_date", note.getSubjectDate());
                ret.put("source_app", note.getSourceApplication());

                ret.put("deleted", 0);
                ret.put("is_active", true);
                ret.put("content_class", note.getContentClass().getValue());
                ret.put("source", note.getSource());
                ret.put("state_mask", note.getNoteStateMask());
                ret.put("size", note.getSize());
                ret.put("size_delta", note.getSizeDelta());
            } else {
                if (syncRelevantChange || note.hasTitle()) {
                    ret.put("updated", current);
                }

                if (note.hasAddress()) {
                    note.getAddress().putValues(ret, false);
                    // Here the coordinates are cleared when the position is not valid, while the
                    // linked branch checks hasPosition.
                    if (!note.getPosition().isValid()) {
                        ret.putNull("latitude");
                        ret.putNull("longitude");
                        ret.putNull("altitude");
                    }
                }
                ret.put("content_class", note.getContentClass().getValue());
                ret.put("size", note.getSize());
                ret.put("size_delta", note.getSizeDelta());
            }

            if (note.hasValues()) {
                if (note.hasNotebookGuid()) {
                    ret.put("notebook_guid", note.getNotebookGuid());
                }
                if (note.hasTitle()) {
                    ret.put("title", note.getTitle());
                    ret.put("titleQuality", note.getTitleQuality());
                }
                if (note.hasReminder()) {
                    Reminder reminder = note.getReminder();
                    ret.put("task_due_date", reminder.getDueDateMillis());
                    ret.put("task_complete_date", reminder.getCompletionDateMillis());
                    ret.put("task_date", reminder.getTaskOrderMillis());
                }
                if (note.hasNoteStateMask()) {
                    ret.put("state_mask", note.getNoteStateMask());
                }
                if (note.hasAddress()) {
                    if (note.hasPosition()) {
                        note.getPosition().putValues(ret, false);
                        final Address resolveAddress = NoteSyncHelper.lookupAddressForPosition(this.account, note.getPosition());
                        if (resolveAddress != null) {
                            resolveAddress.putValues(ret, false);
                        }
                    }
                }
                if (note.hasAuthor()) {
                    ret.put("author", note.getAuthor());
                }
                if (note.hasSourceUrl()) {
                    ret.put("source_url", note.getSourceUrl());
                }
                if (note.hasPlaceName()) {
                    ret.put("place_name", note.getPlaceName());
                }
                // A usn carried by the note replaces the one written on insert, and it is also
                // applied on update.
                if (note.hasUsn()) {
                    ret.put("usn", note.getUsn());
                }
                if (note.hasHighestServiceLevel()) {
                    ret.put("highest_service_level", note.getHighestServiceLevel());
                }
            }

            ret.put("content_length", note.getContentLength());
            ret.put("content_hash", note.getContentHash());
            ret.put("dirty", true);
            ret.put("cached", true);

            // A null or empty spaceGuid skips the ownership check, so note_restrictions is not
            // written.
            if (!NullSafeStrings.isEmptyText(spaceGuid)) {
                VelviTraStore velviTraStore = new VelviTraStore();
                // blockingFirst holds the calling thread until the first value arrives; an error
                // or an empty stream gives false, which marks the note restricted.
                boolean spaceOwner = velviTraStore.isSpaceOwner(spaceGuid).onErrorReturnItem(false).blockingFirst(false);
                if(!spaceOwner){
                    ret.put("note_restrictions",1);
                }
            }

            // The same app data rows as the linked branch, but without a linked_notebook_guid
            // column.
            ArrayList<ContentValues> mCvals = null;
            if (note.hasAppData()) {
                mCvals = new ArrayList<>();
                for (Map.Entry<String, String> entry : note.getAppData().entrySet()) {
                    ContentValues cAppData = new ContentValues();
                    cAppData.put("guid", note.getGuid());
                    cAppData.put("key", entry.getKey());
                    cAppData.put("value", entry.getValue());
                    cAppData.put("map_type", StorageType.APP_DATA.getValue());
                    mCvals.add(cAppData);
                }
            }

            LOG.log("saving note " + note.getGuid() + " in " + note.getNotebookGuid(), null);

            if (!newNote) {
                // Note counts are updated for the note's own notebook guid, only when the insert
                // returns a Uri.
                Uri uri = account.getNoteProvider().insert(ProviderContract.NoteUris.NOTES_URI, ret);
                if (uri != null) {
                    account.getNotebookStore().updateNoteCount(note.getNotebookGuid(), isSynchronized(),true,1);
                }
                if (mCvals != null && mCvals.size() > 0) {
                    DisplayUtils.bulkInsert(account, mCvals, true, ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI);
                }
            } else {
                // As in the linked branch, the attribute rows are deleted after the row update and
                // then re-added, which replaces the whole app data set.
                account.getNoteProvider().update(ProviderContract.NoteUris.NOTES_URI, ret, "guid =? ", new String[]{note.getGuid()});
                account.getDeleteHelper().delete3(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, "guid =? ", new String[]{note.getGuid()});
                if (mCvals != null && mCvals.size() > 0) {
                    DisplayUtils.bulkInsert(account, mCvals, true, ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI);
                }
            }
        }

        // Runs after either branch; a note not yet cached is registered against the notes URI for
        // its linked flag.
        final boolean cached = account.getCacheManager().isCached(note.getGuid(), isSynchronized());
        if (!cached) {
            Uri uriToUpdate = ProviderContract.getNotesUri(true, isSynchronized());
            account.getCacheManager().setCached(note.getGuid(), uriToUpdate, false, true);
        }
    }

    static {
        // The logger is tagged with the simple class name, NoteSaver.
        LOG = new Logger2(NoteSaver.class.getSimpleName(), null);
    }

}
