package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.broadcast.ContextDeviceKt;
import note.editing.EditSessionManager;
import ink.InkSignature;
import logging.Logger2;
import weltanix.NoteMerger;
import app.data.ProviderWriteHelper;
import text.StringBuilders;
import transform.TransformerFactory;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.client.NoteSyncHelper;
import com.evernote.note.Reminder;
import com.evernote.provider.QueryBuilder;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.ProviderContract.LinkedNoteAttrDataUris;
import com.evernote.publicinterface.ProviderContract.LinkedNotebooksUris;
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris;
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris;
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris;
import com.evernote.publicinterface.ProviderContract.NoteAttrDataUris;
import com.evernote.publicinterface.ProviderContract.NoteUris;
import com.evernote.publicinterface.ProviderContract.ResourceAppDataUris;
import com.evernote.publicinterface.ProviderContract.ResourcesUris;
import com.evernote.publicinterface.ProviderContract.ShortcutUris;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressWarnings("unused")
public class Draft {

    protected static final Logger2 log;

    protected DraftListener listener;

    protected boolean modified;

    protected List<DraftResource> resources = null;

    @NonNull
    protected List<String> names = new ArrayList<>();

    @NonNull
    protected MetaInfo note;

    protected int usn;

    protected boolean initialized;

    protected boolean loaded;

    protected String draftPath;

    protected String originalText;

    protected String pendingText;

    protected int revision;

    protected BaseAccount account;

    private DraftWorkerThread workerThread;

    protected final Context context;

    private void moveDraftContent() {
        String newContentPath;
        final String oldContentPath;
        try {
            newContentPath = account.fileHelper().getStoreNotePath(this.note.getGuid(), this.note.isLinked(),
                    true);
            oldContentPath = account.fileHelper().getNotePath(this.note.getGuid(), this
                    .note.isLinked(), false);
            FileUtils2.moveFile(oldContentPath
                    + "/content.enml", newContentPath + "/content.enml");
        } catch (final Exception e) {
            android.support.v4.media.session.e_2.m("moveDraft::exception ", e, log, null);
        }
    }

    private static String moveNoteToSpace(final Context context, final MetaInfo meta,
                                          @NonNull final BaseAccount fromAccount,
                                          @NonNull final BaseAccount toAccount, final boolean saveInPlace) throws Exception {
        final String originalGuid = meta.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(originalGuid);
            log.debug("static:moveToDifferentNotebookSpace()", null);
            final boolean fromLinked = fromAccount.notes().isLinkedNote(originalGuid, meta.isLinked());

            final boolean toLinked = meta.isMoveToNotebookGuidLinked();
            final String originalNotebookGuid = fromAccount.notes().getNotebookGuid(originalGuid, meta.isLinked());
            final ContentValues values = toLinked ?
                    createLinkedNoteValues(toAccount, meta, meta.getMoveToNotebookGuid()) :
                    buildNoteValues(meta, meta.getMoveToNotebookGuid());
            String newNoteUri = null;
            String notebookGuid = null;
            final ProviderWriteHelper w = toAccount.providerWriter();
            if (w.insert(toLinked ?
                    LinkedNotesUris.LINKED_NOTES_URI :
                    NoteUris.NOTES_URI, values) != null) {
                newNoteUri = values.getAsString("guid");
                notebookGuid = values.getAsString("notebook_guid");
                fromAccount.notebooks().updateNoteCount(originalNotebookGuid, meta.isLinked(), false, 1);
                toAccount.notebooks().updateNoteCount(notebookGuid, meta.isMoveToNotebookGuidLinked(), true, 1);
            }

            log.debug("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteUri, null);

            // Same account: shortcuts that point at the old note are re-pointed to the new guid.
            // The linked notebook column follows the target notebook and is cleared when the
            // target is not linked.
            if (fromAccount.equals(toAccount)) {
                values.clear();
                values.put("identifier", newNoteUri);
                if (meta.isMoveToNotebookGuidLinked()) {
                    values.put("linked_notebook_guid", notebookGuid);
                } else {
                    values.putNull("linked_notebook_guid");
                }
                int rc = fromAccount.providerWriter()
                        .update(ShortcutUris.SHORTCUTS_URI,
                                values, "identifier=?", new String[]{meta.getGuid()});
                // The timestamp, the changed flag and the broadcast are only sent when at least
                // one shortcut row actually changed.
                if (rc > 0) {
                    fromAccount.getInfo().setShortcutsUpdated(System.currentTimeMillis());
                    log.debug("shortcuts changed due to note moving, notifying ui...", null);
                    fromAccount.shortcuts().setChanged(true);
                    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            } else {
                // Cross-account move: a shortcut cannot reference a note in another account, so
                // note shortcuts for the old guid are deleted instead of rewritten.
                int rc = fromAccount.providerDeleter()
                        .delete(ShortcutUris.SHORTCUTS_URI,
                                "shortcut_type=? AND identifier=?",
                                new String[]{ItemType.NOTE.getValue(), meta.getGuid()});
                if (rc > 0) {
                    fromAccount.getInfo().setShortcutsUpdated(System.currentTimeMillis());
                    fromAccount.shortcuts().setChanged(true);
                    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            }
            // The draft JSON is written for the original note before it is deactivated below,
            // while its rows are still active.
            NoteMerger.writeDraftJson(fromAccount, meta.getGuid(), meta.isLinked());
            // mark the original note as inactive
            values.clear();
            // The original note is kept but flagged dirty and inactive, so sync can propagate the
            // removal. Both branches set the same values and differ only in the table.
            if (meta.isLinked()) {
                values.put("dirty", 1);
                values.put("is_active", 0);
                fromAccount.providerWriter().update(LinkedNotesUris.LINKED_NOTES_URI,
                        values, "guid=?", new String[]{meta.getGuid()});
            } else {

                values.put("dirty", 1);
                values.put("is_active", 0);

                fromAccount.providerWriter().update(NoteUris.NOTES_URI,
                        values, "guid=?", new String[]{meta.getGuid()});
            }
            log.debug("marked note guid as inactive =" + meta.getGuid(), null);

            Cursor c = null;
            try {
                if (!meta.isLinked()) {
                    c = fromAccount.providerReader().query(NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            null, "guid=?", new String[]{originalGuid}, null);
                } else {
                    c = fromAccount.providerReader().query(LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI,
                            null, "guid=?", new String[]{originalGuid}, null);
                }
                // Attribute rows are copied under the new note guid. linked_notebook_guid is only
                // set when the destination is a linked notebook.
                if (c != null && c.moveToFirst()) {
                    final List<ContentValues> list = new ArrayList<>(c.getCount());
                    do {
                        final ContentValues cv = new ContentValues();
                        cv.put("guid", newNoteUri);
                        final int i = c.getColumnIndex("map_type");
                        cv.put("map_type", c.getString(i));
                        cv.put("value", c.getString(c.getColumnIndex("value")));
                        cv.put("key", c.getString(c.getColumnIndex("key")));
                        if (meta.isMoveToNotebookGuidLinked()) {
                            cv.put("linked_notebook_guid", meta.getMoveToNotebookGuid());
                        }
                        list.add(cv);
                    } while (c.moveToNext());
                    log.debug("adding note attribute data::count=" + list.size(), null);
                    DisplayUtils.bulkInsert(toAccount, list, true, meta.isMoveToNotebookGuidLinked() ? ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI : NoteAttrDataUris.NOTE_ATTR_DATA_URI);
                }
                // The cursor is closed and nulled here so it can be reused for the resource query.
                // The outer finally then skips closing it twice.
                if (c != null) {
                    c.close();
                    c = null;
                }

                File newContentPathFile = null;
                // With saveInPlace the files are not copied here. relocateNote copies the draft
                // directory itself instead.
                if (!saveInPlace) {
                    newContentPathFile = new File(toAccount.fileHelper().getNotePath(newNoteUri, meta.isMoveToNotebookGuidLinked(), true));
                    final String oldContentPath = fromAccount.fileHelper().getContentPath(originalGuid, meta.isLinked(), false, true);
                    final File oldContentPathFile = new File(oldContentPath);
                    final File newFile = new File(newContentPathFile + "/content.enml");
                    FileUtils2.copyFile(oldContentPathFile, newFile);
                }
                if (meta.isLinked()) {
                    c = fromAccount.providerReader().query(LinkedResourcesUris.LINKED_RESOURCES_URI, null, "note_guid=?", new String[]{originalGuid}, null);
                } else {
                    c = fromAccount.providerReader().query(ResourcesUris.RESOURCES_URI, null, "note_guid=?", new String[]{originalGuid}, null);
                }
                if (c != null && c.moveToFirst()) {
                    final List<ContentValues> list = new ArrayList<>(c.getCount());
                    do {
                        final ContentValues cv = new ContentValues();
                        cv.put("note_guid", newNoteUri);
                        // Every copied resource gets a fresh guid, usn 0 and dirty 1, so it syncs
                        // as a new resource. Recognition data is not carried over (has_recognition
                        // and reco_cached are reset).
                        final String resourceGuid = Evernote.randomUuid();
                        cv.put("guid", resourceGuid);
                        cv.put("usn", (Integer) 0);
                        cv.put("dirty", 1);
                        cv.put("has_recognition", 0);
                        cv.put("cached", c.getInt(c.getColumnIndex("cached")));
                        cv.put("attachment", c.getString(c.getColumnIndex("attachment")));
                        cv.put("camera_make", c.getString(c.getColumnIndex("camera_make")));
                        cv.put("camera_model", c.getString(c.getColumnIndex("camera_model")));
                        cv.put("filename", c.getString(c.getColumnIndex("filename")));
                        cv.put("height", c.getInt(c.getColumnIndex("height")));
                        cv.put("length", c.getInt(c.getColumnIndex("length")));
                        cv.put("longitude", c.getDouble(c.getColumnIndex("longitude")));
                        cv.put("altitude", c.getDouble(c.getColumnIndex("altitude")));
                        cv.put("latitude", c.getDouble(c.getColumnIndex("latitude")));
                        cv.put("reco_cached", 0);
                        cv.put("resource_file", c.getString(c.getColumnIndex("resource_file")));
                        final byte[] hash = c.getBlob(c.getColumnIndex("hash"));
                        cv.put("hash", hash);
                        cv.put("source_url", c.getString(c.getColumnIndex("source_url")));
                        cv.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
                        cv.put("mime", c.getString(c.getColumnIndex("mime")));
                        cv.put("width", c.getInt(c.getColumnIndex("width")));
                        cv.put("ink_signature", c.getString(c.getColumnIndex("ink_signature")));
                        if (meta.isMoveToNotebookGuidLinked()) {
                            cv.put("linked_notebook_guid", meta.getMoveToNotebookGuid());
                        }
                        list.add(cv);
                        // Resource files are stored by hex content hash, so the same hashStr names
                        // both the source file and the destination "<hash>.dat".
                        final String hashStr = EdamClients.toHexString(hash);
                        if (!saveInPlace) {
                            String oldContentPath;
                            // The source path depends on whether the original note is linked
                            // according to the note store, not only on meta.isLinked().
                            if (fromLinked) {
                                oldContentPath = fromAccount.fileHelper().getLinkedResourcePath(originalGuid,
                                        hashStr, meta.isLinked(), false);
                            } else {
                                oldContentPath = fromAccount.fileHelper().getResourcePath(originalGuid,
                                        hashStr, meta.isLinked(), false);
                            }
                            final File oldFile = new File(oldContentPath);
                            log.debug("src path exists? " + oldFile.exists(), null);
                            final File oldResourceFile = new File(oldContentPath);
                            final File newResourceFile = new File(newContentPathFile + "/" + hashStr + ".dat");
                            FileUtils2.copyFile(oldResourceFile, newResourceFile);
                        }
                        // App data is looked up by the old resource guid but inserted under the
                        // new resourceGuid, so it follows the copied resource.
                        final Cursor ad = meta.isLinked() ?
                                fromAccount.providerReader().query(LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, null, "guid=?", new String[]{c.getString(c.getColumnIndex("guid"))}, null) :
                                fromAccount.providerReader().query(ResourceAppDataUris.RESOURCE_APP_DATA_URI, null, "guid=?", new String[]{c.getString(c.getColumnIndex("guid"))}, null);
                        if (ad != null) {
                            try {
                                if (ad.moveToFirst()) {
                                    final ContentValues adCv = new ContentValues();
                                    do {
                                        adCv.put("guid", resourceGuid);
                                        adCv.put("key", ad.getString(ad.getColumnIndex("key")));
                                        adCv.put("value", ad.getString(ad.getColumnIndex("value")));
                                        if (meta.isMoveToNotebookGuidLinked()) {
                                            adCv.put("linked_notebook_guid", meta.getMoveToNotebookGuid());
                                        }
                                        toAccount.providerWriter().insert(meta.isMoveToNotebookGuidLinked() ?
                                                        LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI :
                                                        ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                                adCv);
                                        // adCv is reused for every app-data row. Clearing it keeps
                                        // one row's linked_notebook_guid from leaking into the
                                        // next.
                                        adCv.clear();
                                    } while (ad.moveToNext());
                                }
                            } finally {
                                ad.close();
                            }
                        }
                    } while (c.moveToNext());
                    log.debug("adding resources::count=" + list.size(), null);
                    DisplayUtils.bulkInsert(toAccount, list, true, meta.isMoveToNotebookGuidLinked() ? ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI :  ResourcesUris.RESOURCES_URI);
                }
                if (c != null) {
                    c.close();
                    c = null;
                }

                // When not saving in place, meta is switched to the new note here. relocateNote
                // does the same steps itself after copying its files.
                if (!saveInPlace) {
                    updateResourceSize(meta, notebookGuid, toAccount, newNoteUri);
                    meta.commitMoveToNotebook();
                    meta.setGuid2(newNoteUri);
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            // Returns null if the insert of the new note row failed. Later rows would then be
            // written with a null note guid.
            return newNoteUri;
        } finally {
            // The edit lock on the original guid is always released, even when the move throws.
            EditSessionManager.getInstance().unlockEditing2(originalGuid);
        }
    }

    /**
     * Moves the note currently being edited into the notebook's account and returns the new guid.
     * The note's own draft files, not stored content, become the new note's content.
     */
    private String relocateNote() throws Exception {

        final String oldNoteGuid = this.note.getGuid();

        final BaseAccount toAccount = this.note.getAccount();
        final File oldDraftDirectory = new File(this.draftPath);

        // saveInPlace is true, so moveNoteToSpace copies no files and does not update meta. Both
        // are done below.
        final String newNoteGuid = moveNoteToSpace(this.context, this.note, this.account, toAccount, true);

        final File newDraftDirectory = new File(toAccount.fileHelper().getNotePath(newNoteGuid, this.note.isMoveToNotebookGuidLinked(), true));
        // listFiles returns null if the directory cannot be read, and the loop would then throw.
        final File[] oldDetrafScannedFile = oldDraftDirectory.getParentFile().listFiles();
        for (final File file : oldDetrafScannedFile) {
            // copy the .dat and .enml files of the parent directory
            if (!file.isDirectory()) {
                final String fileName = file.getName();
                if (fileName.endsWith(".dat") || fileName.endsWith(".enml")) {
                    final String destPath = newDraftDirectory.getPath() + "/" + file.getName();
                    FileUtils2.copyFileByPath(file.getPath(), destPath);
                }
            }
        }

        final File[] oldScannedDraftFile = oldDraftDirectory.listFiles();
        for (final File file : oldScannedDraftFile) {
            // copy every file of the draft directory itself
            if (!file.isDirectory()) {
                final String destPath = newDraftDirectory.getPath() + "/" + file.getName();
                FileUtils2.copyFileByPath(file.getPath(), destPath);
            }
        }

        final String notebookGuid = toAccount.notes().getNotebookGuid(newNoteGuid,
                this.note.isMoveToNotebookGuidLinked());
        updateResourceSize(this.note, notebookGuid, toAccount, newNoteGuid);
        this.note.commitMoveToNotebook();
        this.note.setGuid2(newNoteGuid);
        // The new guid is locked before the draft entry is rekeyed, so the rekeyed draft is never
        // left unlocked.
        EditSessionManager.getInstance().lockEditing(newNoteGuid);
        EditSessionManager.getInstance().rekeyDraft(oldNoteGuid, newNoteGuid);
        // record the guid change when the note stays in this account
        if (this.account != null && this.account.equals(toAccount)) {
            NoteSyncHelper.addGuidUpdate2(this.account, oldNoteGuid,
                    newNoteGuid, this.usn);
        }
        return newNoteGuid;
    }

    /**
     * Public entry point for moving a stored note without an open draft. It always copies files
     * and updates meta. moveNoteToSpace takes the same lock again and releases it in its own
     * finally.
     */
    public static String moveNote(final Context context, final MetaInfo meta,
                                  @NonNull final BaseAccount fromAccount, @NonNull final BaseAccount toAccount) throws Exception {
        final String originalGuid = meta.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(originalGuid);
            return moveNoteToSpace(context, meta, fromAccount, toAccount, false);
        } finally {
            EditSessionManager.getInstance().unlockEditing2(originalGuid);
        }
    }

    /**
     * Copies the draft directory and then deletes the source. If the old directory is missing,
     * nothing happens.
     */
    public static void moveDraftDirectory(final String fromIdentifier, final String toIdentifier) throws FileNotFoundException {
        final String oldDraft = AppComponents.file().getDraftDirectory(fromIdentifier, false);
        final String newDraft = AppComponents.file().getDraftDirectory(toIdentifier, true);

        final File oldDraftFile = new File(oldDraft);
        if (oldDraftFile.exists() && oldDraftFile.isDirectory()) {
            FileUtils2.copyDirectory(oldDraftFile, new File(newDraft));
            //delete the old directory
            FileUtils2.deleteDirectory(oldDraftFile);
        }
    }

    /**
     * A null signature leaves the key unset. A serialization failure is logged and reported but
     * not thrown, so the caller's save continues without it.
     */
    private static void putInkSignature(final ContentValues values, final String key, final InkSignature signature){
        if (signature != null)
            try {
                values.put(key, signature.toJson().toString());
            } catch (JSONException e) {
                log.debug("Failed to serialize ink signature", e);
                CrashReporter.reportException(e);
            }
    }

    public interface SaveCallback {
        void onComplete();
    }

    private void reset() {
        this.initialized = false;
        this.draftPath = null;
    }

    /**
     * Returns the draft uri, or null if writing failed. The error is swallowed and only printed.
     */
    static String saveContent(final Draft draft, final Context context, final boolean wipeOut) throws Exception {
        String draftUri = null;
        try {
            draftUri = draft.writeEnmlContent(context, false, 0, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // wipeOut runs even after a failed write. It moves the content, drops the draft
            // registration and stops the worker looper, so this draft cannot be used afterwards.
            if (wipeOut) {
                draft.moveDraftContent();
                if (draft.note != null) {
                    EditSessionManager.getInstance().removeDraft(draft.note.getGuid());
                }
                try {
                    draft.workerThread.handler.getLooper().quit();
                } catch (Exception ex) {
                    android.support.v4.media.session.e_2.l(ex,
                            StringBuilders.start("saveRteNoteContent::lopper exit crashed "), log, ex);
                }
            }
        }
        return draftUri;
    }

    protected static ContentValues createLinkedNoteValues(@NonNull final BaseAccount account, final MetaInfo meta, final String notebookGuid) {
        // The linked notebook row maps the shared-notebook guid to the notebook guid stored in
        // notebook_guid. The shared guid itself goes into linked_notebook_guid.
        final String guid = (String) QueryBuilder.uriQuery(LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                .select("notebook_guid")
                .where("guid", notebookGuid)
                .execute(account)
                .map(TransformerFactory.STRING_CONVERTER)
                .first();

        final ContentValues values = new ContentValues();
        // The note gets a fresh guid with usn 0 and dirty true, so sync treats it as a new note.
        // was_moved marks it as created by a move.
        values.put("guid", Evernote.randomUuid());
        values.put("created", Long.valueOf(meta.getCreated()));
        values.put("updated", Long.valueOf(meta.getUpdated()));
        values.put("notebook_guid", guid);
        values.put("usn", Integer.valueOf(0));
        values.put("subject_date", Long.valueOf(meta.getSubjectDate()));
        values.put("source_app", meta.getSourceApp());
        values.put("linked_notebook_guid", notebookGuid);
        values.put("content_class", meta.getContentClass().asString());
        values.put("deleted", Integer.valueOf(0));
        values.put("is_active", Boolean.valueOf(true));
        values.put("source", meta.getSource());
        values.put("conflict_guid", meta.getConflictNoteGuid());

        // Position and address are written together, only when meta has a position.
        if (meta.hasPosition()) {
            meta.getPosition().putInto(values, true);
            meta.getAddress().putInto(values, true);
        }

        if (meta.hasReminder()) {
            final Reminder r = meta.getReminder();
            values.put("task_date", r.getTaskOrderMillis());
            values.put("task_due_date", r.getDueDateMillis());
            values.put("task_complete_date", r.getCompletionDateMillis());
        }
        values.put("title", meta.getTitle());
        values.put("titleQuality", Integer.valueOf(meta.getTitleQuality()));
        values.put("author", meta.getAuthor());
        values.put("source_url", meta.getSourceUrl());
        values.put("place_name", meta.getPlaceName());
        values.put("content_length", Long.valueOf(meta.getContentLength()));
        values.put("content_hash", meta.getContentHash());
        values.put("dirty", Boolean.valueOf(true));
        values.put("cached", Boolean.valueOf(true));
        values.put("was_moved", Boolean.valueOf(true));
        if (meta.hasHighestServiceLevel())
            values.put("highest_service_level", meta.getHighestServiceLevel());
        return values;
    }

}
