/*
 * Keeps an on-disk editing draft of one note and rewrites its ENML as the user edits. The
 * constructor locks the note guid, and any newer guid reported for it, while prepareSimpleRichText
 * loads metadata, tag names, resource rows and app data and makes sure content.enml exists in the
 * draft directory. Each edit method takes the edit lock for the note guid and does nothing when
 * exited is set. Otherwise it streams content.enml through an EnmlConverter into
 * unsaved_content.enml, and commitUnsaved then validates that file and moves it over content.enml.
 * The static copyDraftToNewNote copies a note's rows, files, resources and tags to a new guid as a
 * conflict copy.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tortavex.Dimensions;
import app.tortavex.EditableSpanWriter;
import app.tortavex.ElementRenderer;
import app.tortavex.EnmlConverter;
import app.tortavex.EnmlToHtmlParser;
import app.tortavex.ImageMediaWriter;

import app.broadcast.ContextDeviceKt;
import query.StringConverter;
import note.editing.DraftSource;
import note.editing.EditSessionManager;
import note.editing.NoteMetaLoader;
import converter.ConverterTypes;
import errors.NoteNotFoundException;
import errors.NoteUnavailableException;
import flags.SpaceRoleFlags;
import logging.Logger2;
import app.util2.Utils;
import app.model3.StorageType;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.ResourceProvider;
import com.evernote.android.edam.note.repair.NoteRepairer;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteSizeUpgradeException;
import com.evernote.note.composer.richtext.RichTextParser;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.CursorUtils;
import com.evernote.ui.helper.ResourceUtils;
import com.evernote.util.ContentUriFiles;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.UpdateGuidLocks;
import com.obnevio.evertask.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import lombok.SneakyThrows;

/**
 * Fields used here but not declared here, such as note, account, resources, draftTitle, isEnabled,
 * isActive, exited, autoSaver and draftPath, are inherited from Draft. This class adds the ENML
 * rewriting and the resource bookkeeping on top of them.
 */
public class NoteDraft extends Draft
{
    protected static final Logger2 LOG = new Logger2(NoteDraft.class.getSimpleName(), null);

    /**
     * Single-column projection for the tag query in prepareSimpleRichText. Its only column is read
     * there as index 0.
     */
    private static final String[] NAME_PROJECTION = new String[] {
            "name"
    };

    private static final String[] LINKED_NAME_PROJECTION = new String[] {
            "name"
    };

    /**
     * Only the value 1 is tested. In mode 1, prepareSimpleRichText skips parsing the content,
     * isOffline returns isEnabled, and getTotalResourceSize sums resources2 instead of resources.
     * The shorter constructors pass 0.
     */
    private final int mode;
    /**
     * Label filled in by prepareSimpleRichText from the parse result, or from the web.clip or
     * automation_testing cases, when the draft is not offline. It stays null when offline or in
     * mode 1.
     */
    private String source;
    private Integer sourceLevel;
    /**
     * Lazily computed by getViewportSize and then reused for every later thumbnail.
     */
    private Dimensions pageSize;
    private boolean linked;
    /**
     * Set to true only by prepareSimpleRichText, for a new note whose linked notebook row matches
     * the account's business id. It then selects the business tag query.
     */
    private boolean inBusiness;
    /**
     * A value above 0 makes prepareSimpleRichText reject a loaded note whose usn is lower. The
     * value -1 from the shorter constructors disables the check.
     */
    private int expectedUsn;
    /**
     * Holds every resource row that ResourceUtils returns for the hashes referenced by the
     * content. The inherited resources list is filled from it only when the draft is offline.
     */
    private List<DraftResource> resources2;

    /**
     * Uses mode 0 and expectedUsn -1 by going through the constructor below.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isNew, DraftSource draftFrom, BaseAccount account) throws Exception
    {
        this(context, noteGuid, notebookGuid, isNew, draftFrom, account, -1);
    }

    /**
     * Keeps the given mode but passes expectedUsn -1, and the private constructor then adds
     * isLinked false, no conflictGuid and saveVersion2 false.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isNew, int mode, DraftSource draftFrom, BaseAccount account) throws Exception
    {
        this(context, noteGuid, notebookGuid, isNew, mode, draftFrom, account, -1);
    }

    /**
     * Fixes mode at 0 and keeps the caller's expectedUsn.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isNew, DraftSource draftFrom,
            BaseAccount account, int expectedUsn) throws Exception
    {
        this(context, noteGuid, notebookGuid, isNew, 0, draftFrom, account, expectedUsn);
    }

    /**
     * Fills the last three arguments with not linked, a null conflictGuid and false for
     * saveVersion2.
     */
    private NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isNew, int mode, DraftSource draftFrom,
            BaseAccount account, int expectedUsn) throws Exception
    {
        this(context, noteGuid, notebookGuid, isNew, mode, draftFrom, account, expectedUsn,false,null,false);
    }

    /**
     * Loads the draft while holding the edit lock on the note guid. The locks are released in
     * finally, so a failed load still unlocks. refreshSyncState and the created flag are reached
     * only when loading succeeds.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isNew, int mode, DraftSource draftFrom,
            BaseAccount account, int expectedUsn, boolean isLinked, String conflictGuid, boolean saveVersion2) throws Exception
    {
        super(context, notebookGuid, isNew, false, draftFrom, account, conflictGuid, saveVersion2);

        resources2 = null;
        source = null;
        sourceLevel = null;
        this.expectedUsn = -1;
        // This must be assigned before prepareSimpleRichText runs below, because that method
        // compares the loaded usn against it.
        this.expectedUsn = expectedUsn;

        // Keeps the caller's guid so the finally block can unlock it even after noteGuid is
        // replaced by an updated guid.
        String oldGuid = noteGuid;
        boolean remap = false;
        
        try {
            LOG.trace("DraftNewE()::abt to lock++" + oldGuid, null);
            EditSessionManager.getInstance().lockEditing(oldGuid);
            LOG.trace("DraftNewE()::locked++", null);

            // When getUpdatedGuid returns a non-empty guid that differs from the given one, that
            // guid is locked as well and becomes the note's guid. remap records that a second lock
            // must be released.
            String updatedGuid = EvernoteService.getUpdatedGuid(this.account, oldGuid, 0);
            if (!TextUtils.isEmpty(updatedGuid) && !updatedGuid.equals(oldGuid)) {
                LOG.info("changing the note guid to =" + updatedGuid, null);

                LOG.trace("DraftNewE()::abt to lock++" + updatedGuid, null);
                EditSessionManager.getInstance().lockEditing(updatedGuid);
                LOG.trace("DraftNewE()::locked++", null);
                noteGuid = updatedGuid;
                remap = true;
            }

            // The guid and user must be on the note before prepareSimpleRichText, which reads
            // note.getGuid() for every query it makes.
            note.setGuid(noteGuid);
            note.setUser(account);
            this.mode = mode;
            // This is set before prepareSimpleRichText because NoteMetaLoader receives it there.
            this.linked = isLinked;

            prepareSimpleRichText();
            note.setNotebook(notebookGuid, isNew);
            initDraft();
        } finally {
            // The updated guid is unlocked first and the original guid last. Each is unlocked
            // through tryUnlockEditing2.
            if (remap) {
                EditSessionManager.getInstance().tryUnlockEditing2(noteGuid);
                LOG.trace("DraftNewE()::unlocked++" + noteGuid, null);
            }
            EditSessionManager.getInstance().tryUnlockEditing2(oldGuid);
            LOG.trace("DraftNewE()::unlocked++" + oldGuid, null);
        }

        // This runs after the locks are released. created is set only when the whole load and the
        // sync refresh finished without throwing.
        refreshSyncState();
        this.created = true;
    }
    
    /**
     * Copies the note oldNoteGuid into a new note with a random guid and returns that guid. The
     * copy gets the note row with a conflict title, the content and draft files, attribute rows,
     * resource rows with their app data under new guids, tags and a new snippet. Both guids stay
     * locked for the whole copy and are unlocked in finally. A missing note row or empty copied
     * content throws IOException.
     */
    public static String copyDraftToNewNote(Context context, BaseAccount account, String oldNoteGuid, String notebookGuid, boolean linked) throws IOException 
    {
        LOG.debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        LOG.debug("CopyDraftToNewNote()::noteGuid=" + oldNoteGuid + "::notebookGuid=" + notebookGuid + "::isLinked=" + linked);

        // Track Merge Conflict
        try {
            // Picks the tracker action. A linked note gives a business or plain notelocking
            // action, and a personal note gives notelocking only when shared with other users. Any
            // tracker failure is logged and the copy goes on.
            String action = "";
            if (linked) {
                if (account.getNoteUtil().isBusinessNote(oldNoteGuid)) {
                    action = "note_business_notelocking";
                } else {
                    action = "note_notelocking";
                }
            } else {
                if (account.getNoteUtil().isSharedWithOtherUsers(oldNoteGuid)) {
                    action = "note_notelocking";
                } else {
                    action = "note";
                }
            }
            Tracker.trackEvent("note", "merge_conflict", action);
        } catch (Throwable e) {
            LOG.error("error sending tracker event", e);
        }

        // The new guid is created before locking so that both guids can be locked together by
        // lockBoth.
        String newNoteGuid = Evernote.randomUuid();
        try {
            // lock both old and new Guid
            EditSessionManager.getInstance().lockBoth(oldNoteGuid, newNoteGuid);

            ContentValues values = new ContentValues();

            // Query for the note to copy from
            Cursor query = null;
            try {
                // Linked notes are read from the linked-notes table, filtered by the linked
                // notebook. Personal notes are read from the notes table by guid alone.
                query = (linked ? account.getQueryHelper().query(Uri.withAppendedPath(
                        ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldNoteGuid), null,
                        "linked_notebook_guid=?",
                        new String[] { notebookGuid }, null) : account.getQueryHelper()
                        .query(Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, oldNoteGuid),
                                null, null, null, null));
                // A missing or empty cursor aborts before any file is copied or any row is
                // written. The cursor is still closed by the finally block.
                if (query == null || !query.moveToFirst()) {
                    throw new IOException(
                            "CopyDraftToNewNote()::note not found");
                }

                // Copy the note row into the value map
                CursorUtils.readCursorRow(query, values);
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            // The note directory holds the stored content and resource files. The draft directory
            // holds unsaved editing state for the old note.
            String oldNoteDir = account.getFileHelper().getNotePath2(oldNoteGuid, linked, false);
            String oldDraftPath = account.getFileHelper().getDraftPath(oldNoteGuid, linked, false);
            String title = values.getAsString("title");
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.untitled_note);
            }
            // An empty title first becomes the untitled_note string. The note_conflict_title
            // string and a space are then put in front of whatever title remains.
            title = context.getString(R.string.note_conflict_title) + " " + title;

            boolean hasRestrictions = false;
            // Restriction flags come from the copied row. A null value means no restrictions.
            Integer flags = values.getAsInteger("note_restrictions");
            if (flags != null && Utils.hasRestrictionsFlag(flags.intValue())) {
                hasRestrictions = true;
            }

            // Linked values are stripped when the target notebook is not a business notebook
            boolean needsLinkedStripped = false;
            // Only a linked note can need stripping, and only when its notebook is not a business
            // notebook. Notes in business notebooks keep their linked values.
            if (linked) {
                if (!account.getNotebookUtil().isBusinessNotebook(notebookGuid)) {
                    needsLinkedStripped = true;
                }
            }

            // Move the conflict note into a personal notebook when linked values are stripped
            // or the note has restrictions
            if (needsLinkedStripped || hasRestrictions) {
                // Once the linked values are stripped, linked becomes false. Every later path,
                // insert and query in this method then uses the personal tables.
                if (linked) {
                    CursorUtils.stripLinkedValues(account, values);
                    linked = false;
                }
                // Find a good notebook for this note.
                // check default notebook and see if it's shared or not
                String ownerUserNotebookGuid = account.getInfo().getDefaultNotebook();
                boolean defaultNotebookUnshared;
                try {
                    defaultNotebookUnshared = ProviderQueries
                            .query("shared_nb")
                            .projection("notebook_guid")
                            .where("notebook_guid=?")
                            .args(ownerUserNotebookGuid).execute(account).toList(StringConverter.STRING).isEmpty();
                } catch (Exception e) {
                    LOG.error("Failed to query default notebook share status", e);
                    defaultNotebookUnshared = true;
                }

                String tempNotebookGuid;
                if (defaultNotebookUnshared) {
                    tempNotebookGuid = ownerUserNotebookGuid;
                } else {
                    // When the default notebook is shared, validateAndFixName supplies a notebook
                    // guid for the title. Any intent it returns is sent as an ordered broadcast.
                    NotebookUtil.NameCheckResult result = account.getNotebookUtil().validateAndFixName(title, false);
                    tempNotebookGuid = result.guid;
                    if (result.intent != null) {
                        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, result.intent);
                    }
                }
                // A null guid keeps the default notebook and reports an IllegalStateException,
                // without stopping the copy.
                if (tempNotebookGuid == null) {
                    LOG.warn("failed to find a good notebook to add conflict note... adding to default notebook");
                    CrashReporter.reportException(new IllegalStateException("failed to find a good notebook to add conflict note... adding to default notebook"));
                } else {
                    ownerUserNotebookGuid = tempNotebookGuid;
                }
                // This overwrites the notebook_guid copied from the old row, so the insert below
                // places the conflict note in the chosen notebook.
                values.put("notebook_guid", ownerUserNotebookGuid);
                // Strip old restrictions on the conflict note
                values.put("note_restrictions", 0);
            }

            String path = account.getFileHelper().getDraftPath(newNoteGuid, linked, true);
            File f = new File(oldDraftPath);
            File tempPath = new File(path);
            // Copies only the .dat files and content.enml from the old note directory into the new
            // draft path.
            FileUtils2.copyFiles(new File(oldNoteDir), new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return (!TextUtils.isEmpty(s)) && ((s.endsWith(".dat")) || (s.equalsIgnoreCase("content.enml")));
                }
            }, false, tempPath);

            // The old draft directory is optional. When it exists, all of its files except n1.json
            // are copied after the note files into the same target.
            if ((f.exists()) && (f.isDirectory())) {
                FileUtils2.copyFiles(f, new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return (!TextUtils.isEmpty(s)) && (!s.equalsIgnoreCase("n1.json"));
                    }
                }, false, tempPath);
            }
            Draft.moveDraftDirectory(oldNoteGuid, newNoteGuid);

            // Length and hash come from the copied content.enml. A zero length or null content
            // throws before any row is inserted, so the copy then leaves no new note row.
            long contentLength = FileUtils2.getFileSize(path + "/content.enml");
            byte[] contentHash = (byte[]) FileUtils2.readFile(path + "/content.enml")
                    .getContent();
            if (contentLength == 0 || contentHash == null) {
                throw new IOException();
            }

            // Create the new note row
            values.put("title", title);
            // The new row is dirty with usn 0 and fresh created and updated times, and
            // conflict_guid points back to the old note.
            values.put("guid", newNoteGuid);
            values.put("dirty", Boolean.TRUE);
            if (linked) {
                values.put("conflict_guid", oldNoteGuid);
            } else {
                values.put("conflict_guid", oldNoteGuid);
            }
            values.put("usn", 0);
            values.put("created", System.currentTimeMillis());
            values.put("updated", System.currentTimeMillis());
            // note_share_date is reset only when the old row had that column, so no key is added
            // that the row did not have.
            if (values.containsKey("note_share_date")) {
                values.put("note_share_date", 0);
            }
            values.put("content_length", contentLength);
            values.put("content_hash", contentHash);
            Uri uri = linked ? account.getWriteHelper().insert(
                    ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, values) : account.getWriteHelper()
                    .insert(ProviderContract.NoteUris.NOTES_URI, values);
            String notebook;
            // A null insert result leaves notebook null. That skips both the note count update
            // here and the notebook size update further down.
            if (uri == null) {
                notebook = null;
            } else {
                notebook = values.getAsString("notebook_guid");
                account.getNotebookUtil().updateNoteCount(notebook, linked, true, 1);
            }

            // and copy attributes
            try {
                // values is reused for each copied row and cleared first, because readCursorRow
                // adds the cursor's columns to it. Only attribute rows of the APP_DATA map type
                // are copied here, with guid changed to the new note.
                query = linked ? account.getQueryHelper().query(
                        ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, null,
                        "guid=? and linked_notebook_guid=? AND map_type=?",
                        new String[] { oldNoteGuid, notebookGuid, StorageType.APP_DATA.getValue() }, null) :
                        account.getQueryHelper().query(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, null,
                                "guid=? AND map_type=?",
                                new String[] { oldNoteGuid, StorageType.APP_DATA.getValue() }, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        values.clear();
                        CursorUtils.readCursorRow(query, values);
                        values.put("guid", newNoteGuid);
                        if (linked)
                            account.getWriteHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, values);
                        else
                            account.getWriteHelper().insert(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, values);
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                    query = null;
                }
            }

            // copy classifications
            try {
                // Same copy as above, for attribute rows of the CLASSIFICATION_DATA map type.
                query = linked ? account.getQueryHelper().query(
                        ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, null,
                        "guid=? and linked_notebook_guid=? AND map_type=?",
                        new String[] { oldNoteGuid, notebookGuid, StorageType.CLASSIFICATION_DATA.getValue() }, null) :
                        account.getQueryHelper().query(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, null,
                                "guid=? AND map_type=?",
                                new String[] { oldNoteGuid, StorageType.CLASSIFICATION_DATA.getValue() }, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        values.clear();
                        CursorUtils.readCursorRow(query, values);
                        values.put("guid", newNoteGuid);

                        if (linked)
                            account.getWriteHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, values);
                        else
                            account.getWriteHelper().insert(ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI, values);
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                    query = null;
                }
            }

            // Copy associated resources and update attributes
            int resourceCount = 0;
            try {
                query = linked ? account.getQueryHelper().query(
                        ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                        null,
                        "note_guid=? and linked_notebook_guid=?", new String[] { oldNoteGuid, notebookGuid }, null) :
                        account.getQueryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI, null,
                                "note_guid=?",
                                new String[] { oldNoteGuid }, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        values.clear();
                        CursorUtils.readCursorRow(query, values);

                        // The dirty flag must be read before the put below overwrites it with
                        // true. It decides whether the old resource row and its app data are
                        // deleted.
                        boolean isDirty = linked ? values
                                .containsKey("dirty")
                                && values
                                        .getAsInteger("dirty") > 0 :
                                        values.containsKey("dirty")
                                        && values.getAsInteger("dirty") > 0;

                        values.put("note_guid", newNoteGuid);
                        values.put("dirty", Boolean.TRUE);
                        values.put("reco_cached", Boolean.FALSE);
                        values.put("usn", 0);
                        String newResourceGuid = Evernote.randomUuid();
                        // The old guid is saved before the guid column is overwritten, because the
                        // delete and the app-data query below still need it.
                        String oldResourceGuid = values.getAsString("guid");
                        values.put("guid", newResourceGuid);

                        if (linked)
                            account.getWriteHelper().insert(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values);
                        else
                            account.getWriteHelper().insert(ProviderContract.ResourcesUris.RESOURCES_URI, values);

                        resourceCount++;

                        // Remove the old resource row if it was dirty
                        if (isDirty) {
                            if (linked) {
                                account.getDeleteHelper().delete(
                                        ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                                        "guid=? AND dirty > 0",
                                        new String[] { oldResourceGuid });
                            } else {
                                account.getDeleteHelper().delete(ProviderContract.ResourcesUris.RESOURCES_URI,
                                        "guid=? AND dirty > 0",
                                        new String[] { oldResourceGuid });
                            }
                        }

                        // Now copy resource attributes
                        Cursor attrQuery = null;
                        try {
                            // Copies each key/value app-data row of the old resource to the new
                            // resource guid. The old rows are deleted only when the old resource
                            // was dirty and at least one app-data row was found.
                            attrQuery = linked ? account.getQueryHelper().query(
                                    ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, null,
                                    "guid=? and linked_notebook_guid=?", new String[] { oldResourceGuid, notebookGuid }, null) :
                                    account.getQueryHelper().query(
                                            ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI, null,
                                            "guid=?",
                                            new String[] { oldResourceGuid }, null);
                            if (attrQuery != null && attrQuery.moveToFirst()) {
                                do {
                                    values.clear();
                                    CursorUtils.readCursorRow(attrQuery, values);
                                    values.put("guid", newResourceGuid);
                                    if (linked)
                                        account.getWriteHelper().insert(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                                                values);
                                    else
                                        account.getWriteHelper().insert(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                                values);
                                } while (attrQuery.moveToNext());
                                if (isDirty) {
                                    if (linked)
                                        account.getDeleteHelper().delete(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                                                "guid=?",
                                                new String[] { oldResourceGuid });
                                    else
                                        account.getDeleteHelper().delete(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                                "guid=?",
                                                new String[] { oldResourceGuid });
                                }
                            }
                        } finally {
                            if (attrQuery != null) {
                                attrQuery.close();
                            }
                        }
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                    query = null;
                }
            }

            // Copy associated tags
            try {
                // Tag links are copied with only note_guid changed, so the new note carries the
                // same tags as the old one.
                query = linked ? account.getQueryHelper().query(
                        ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, null,
                        "note_guid=? and linked_notebook_guid=?",
                        new String[] { oldNoteGuid, notebookGuid }, null) :
                        account.getQueryHelper().query(ProviderContract.NoteTagsUris.NOTE_TAGS_URI, null,
                                "note_guid=?",
                                new String[] { oldNoteGuid }, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        values.clear();
                        CursorUtils.readCursorRow(query, values);
                        if (linked) {
                            values.put("note_guid", newNoteGuid);
                            account.getWriteHelper().insert(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values);
                        } else {
                            values.put("note_guid", newNoteGuid);
                            account.getWriteHelper().insert(ProviderContract.NoteTagsUris.NOTE_TAGS_URI, values);
                        }
                    } while (query.moveToNext());
                }
            } finally {
                if (query != null) {
                    query.close();
                }
            }

            // Write a fresh snippet
            values.clear();
            // The new snippet has no mime type and no resource guid. For example, three copied
            // resources give res_count 3 and has_multiple_mime_types true, while zero resources
            // give 0 and false.
            values.put("note_guid", newNoteGuid);
            values.putNull("mime_type");
            values.put("usn", 0);
            values.put("has_multiple_mime_types", resourceCount > 0 ? true : false);
            values.put("res_count", resourceCount);
            values.putNull("res_guid");
            values.put("bit_mask", 0);
            account.getWriteHelper().insert(ProviderContract.SnippetsUris.SNIPPETS_URI, values);

            // Repair the note
            NoteRepairer.repairNote(account, newNoteGuid, linked);

            // This step resets the old note's snippet, clears its ENML under its edit lock and
            // repairs it. Any failure in this block is logged and does not undo the copy.
            try {
                // Mark the old note's snippet as dirty
                values.clear();
                values.put("usn", 0);
                values.putNull("snippet");
                account.getWriteHelper().update(ProviderContract.SnippetsUris.SNIPPETS_URI,
                        values, "note_guid=?",
                        new String[] { oldNoteGuid });
                try {
                    try {
                        EditSessionManager.getInstance().lockEditing(oldNoteGuid);
                        ProviderUtils.clearEnml(account, oldNoteGuid, linked);
                    } finally {
                        EditSessionManager.getInstance().unlockEditing2(oldNoteGuid);
                    }

                    account.getFileHelper().openEnmlStream(oldNoteGuid, linked).close();
                } catch (Throwable e) {
                    LOG.warn(e);
                }

                NoteRepairer.repairNote(account, oldNoteGuid, linked);
            } catch (Throwable e) {
                LOG.warn(e);
            }

            try {
                // Only personal notes get a size update. size and size_delta are both set to the
                // full new size, and the notebook grows by that size only when the insert above
                // returned a uri.
                if (!linked) {
                    long size = account.getNoteUtil().getNoteSize(
                            newNoteGuid);
                    values.clear();
                    values.put("size", size);
                    values.put("size_delta", size);
                    account.getWriteHelper().update(ProviderContract.NoteUris.NOTES_URI, values, "guid=?",
                            new String[] { newNoteGuid });
                    if (notebook != null) {
                        account.getNotebookUtil().addNotebookSize(notebook, size);
                    }
                }
            } catch (Exception e) {
                LOG.warn(e);
            }
            // The old draft directory and the old note's HTML are cleared only after everything
            // above succeeded. An earlier exception leaves them in place.
            FileUtils2.deleteDirectory(oldDraftPath);

            ProviderUtils.clearHtml(account, oldNoteGuid, linked);
        } finally {
            // unlock both conflictGuid and newNoteGuid
            EditSessionManager.getInstance().unlockEditing2(oldNoteGuid);
            EditSessionManager.getInstance().unlockEditing2(newNoteGuid);
        }

        return newNoteGuid;
    }
    
    /**
     * Loads everything the draft needs. The steps are note metadata under the notebook lock, a usn
     * check, business membership and tag names, a content parse that sets isEnabled, isActive and
     * the source fields, resources with their app data, and a content.enml in the draft directory.
     * SneakyThrows lets NoteNotFoundException escape without being declared.
     */
    @Override
    @SneakyThrows(NoteNotFoundException.class)
    public void prepareSimpleRichText() throws IOException
    {
        String notebookGuid = note.getNotebookGuid();
        try {
            // The notebook guid lock covers the metadata load and the usn check. Unlock failures
            // are ignored, so they cannot hide an exception thrown inside the block.
            UpdateGuidLocks.getInstance().lockGuid(notebookGuid);
            NoteMetaLoader.loadMetaInfoInto(account, note.getGuid(), isNewNote(), linked, note, true);
            note.clear4();
            usn = note.getUsn();
            // For example, expectedUsn 12 with a loaded usn of 10 throws NoteUnavailableException,
            // while expectedUsn -1 or 0 skips the check whatever usn was loaded.
            if (expectedUsn > 0 && usn < expectedUsn) {
                throw new NoteUnavailableException(
                        Evernote.getAppContext().getString(R.string.note_latest_unavailable));
            }
        } finally {
            try {
                UpdateGuidLocks.getInstance().unlockGuid(notebookGuid);
            } catch (Exception e) {
            } // ignore
        }
        LOG.info("mUSN=" + usn + " mGuid=" + note.getGuid(), null);

        Cursor cursor = null;

        // Verify if this note is in business
        if (isNewNote()) {
            // For a new note, the linked notebook row is looked up with the account's business id.
            // A match sets inBusiness, which the tag query below depends on.
            try {
                cursor = account.getQueryHelper().query(
                        ProviderContract.LinkedNotebooksUris.getLinkedNotebookUri(note
                                .getNotebookGuid()),
                        new String[] { "business_id" },
                        "business_id=?",
                        new String[] { String.valueOf(account.getInfo().getBusinessId()) }, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    inBusiness = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }


        try {
            // The query is chosen in this order. Business notes use linked tags filtered by the
            // business id and id_type 1, other new notes use linked tags filtered by the notebook
            // guid, and existing notes use personal tags. Every name found is appended to
            // pendingGuids.
            cursor = inBusiness ? account.getQueryHelper().query(
                    Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                            note.getGuid() + "/tags"), LINKED_NAME_PROJECTION,
                    "linked_notebook_guid=? AND id_type=?",
                    new String[] { String.valueOf(account.getInfo().getBusinessId()) , String.valueOf(1)}, null) :
                    isNewNote() ? account.getQueryHelper().query(
                            Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                                    note.getGuid() + "/tags"), LINKED_NAME_PROJECTION,
                            "linked_notebook_guid=?",
                            new String[] { note.getNotebookGuid() }, null) :
                            account.getQueryHelper().query(
                                    Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI,
                                            note.getGuid() + "/tags"), NAME_PROJECTION, null, null,
                                    null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    pendingGuids.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        Reader reader = null;
        final EnmlConverter converter;
        try {
            converter = new EnmlConverter();
            // Mode 1 skips the content parse. isEnabled is false and isActive true, and source and
            // sourceLevel keep the null set by the constructor.
            if (mode == 1) {
                isEnabled = false;
                isActive = true;
                reader = null;
            } else {
                reader = openReader(false);
                EnmlConverter.IndexedLabel source = new EnmlConverter.IndexedLabel();
                // Web-clip notes are never parsed here. isEnabled becomes false, with index -1 and
                // a fixed label.
                if ("web.clip".equals(note.getSource())) {
                    isEnabled = false;
                    source.index = -1;
                    source.label = "web.clip source";
                } else {
                    // Both the billing-enabled and the default branch parse the content. The
                    // forceUseWebEditor test preference is read only when billing is not enabled.
                    if (Evernote.isBillingEnabled()) {
                        isEnabled = RichTextParser.parse(reader, source);
                    } else if (AppPreferences.TestPreferences.forceUseWebEditor.get()) {
                        isEnabled = false;
                        source.index = -1;
                        source.label = "automation_testing";
                    } else {
                        isEnabled = RichTextParser.parse(reader, source);
                    }
                }
                // In this branch mode is not 1, so isOffline defers to Draft after isEnabled was
                // just set. When offline, the parser's label and index are dropped and isActive
                // becomes true.
                if (!isOffline()) {
                    isActive = false;
                    this.source = source.label;
                    this.sourceLevel = source.index;
                } else {
                    isActive = true;
                    this.source = null;
                    this.sourceLevel = null;
                }
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {

                }

            }

            // A fresh reader is opened because the one above was consumed and closed. The hashes
            // come back in the order the content references them.
            reader = openReader(false);
            // Collect the resource hashes referenced by the content
            List<String> guids = converter.extractHashes(reader);
            try {
                reader.close();
                reader = null;
            } catch (Exception e) {

            }
            // Each cursor row becomes a DraftResource, which is told whether the note is new.
            resources2 = ResourceUtils.getDraftResources(account, note.getGuid(), isNewNote(), guids,
                    new StringConverter<DraftResource>() {
                        @Override
                        @Nullable
                        public DraftResource convert(@NonNull Cursor cursor) {
                            return new DraftResource(cursor, NoteDraft.this.isNewNote());
                        }
                    });

            HashMap<String, DraftResource> linkableMap = new HashMap<String, DraftResource>();
            for (final DraftResource r : resources2) {
                // Offline only, each resource gets a provider uri built from its hash and is
                // indexed by that hash for the ordering step below.
                if (isOffline()) {
                    String hash = r.getHashString();
                    r.setUri(ProviderContract.ResourceUris.getNoteResourceUri(account.getUserId(),
                            isNewNote(), note.getGuid(), hash));
                    linkableMap.put(hash, r);
                }
                Cursor rc = null;
                try {
                    // App data is gathered into a Bundle of key/value strings. New notes read the
                    // linked table for this notebook, and other notes read the personal table. A
                    // resource with no rows keeps its existing mAppData.
                    rc = isNewNote() ? account.getQueryHelper().query(
                            ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                            new String[] { "key", "value" },
                            "guid=? AND linked_notebook_guid=?",
                            new String[] { r.mGuid, note.getNotebookGuid() }, null) :
                            account.getQueryHelper().query(
                                    ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                    new String[] { "key",
                                            "value" }, "guid=?",
                                    new String[] { r.mGuid }, null);
                    if (rc != null && rc.moveToFirst()) {
                        Bundle data = new Bundle();
                        while (!rc.isAfterLast()) {
                            data.putString(rc.getString(0), rc.getString(1));
                            rc.moveToNext();
                        }
                        r.mAppData = data;
                    }
                } finally {
                    if (rc != null) {
                        rc.close();
                        rc = null;
                    }
                }
            }
            // resources is rebuilt in content order, and hashes without a resource are skipped.
            // For example, hashes [a, b, a] with a map holding a and b give [a, b, a]. When not
            // offline it stays empty.
            resources = new ArrayList<>();
            if (isOffline() && !linkableMap.isEmpty() && !guids.isEmpty()) {
                for (String guid : guids) {
                    DraftResource resource = linkableMap.get(guid);
                    if (resource != null) {
                        resources.add(resource);
                    }
                }
            }

            String draftDir = getDraftPath2();
            File file = new File(draftDir, "content.enml");
            // Discard a leftover draft when nothing is pending for this note
            if (file.exists()) {
                try {
                    boolean pendingChanges = account.getNoteUtil().isNoteDirty(
                            note.getGuid(), isNewNote());
                    boolean hasDraft = EditSessionManager.getInstance().hasDraft(note.getGuid());
                    if (!pendingChanges && !hasDraft) {
                        FileUtils2.deleteDirectory(draftDir);
                        draftPath = null;
                        file = new File(getDraftPath2(), "content.enml");
                    }
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }

            // A missing content.enml is filled from the note's stored ENML stream, so every later
            // openReader call has a file to read.
            if (!file.exists()) {
                FileUtils2.copyToFile(
                        account.getFileHelper().openEnmlStream(note.getGuid(), isNewNote()), new File(
                                getDraftPath2() + "/content.enml"));
            }

            // When offline, the whole content is read in 2048-character chunks into draftTitle.
            // Otherwise draftTitle is null and resources is emptied before ensureContentPath.
            if (isOffline()) {
                reader = openReader(false);
                char[] buffer = new char[2048];
                StringBuilder builder = new StringBuilder("");
                while (true) {
                    int len = reader.read(buffer);
                    if (len < 0) {
                        break;
                    }
                    if (len > 0) {
                        builder.append(buffer, 0, len);
                    }
                }
                draftTitle = builder.toString();
            } else {
                draftTitle = null;
                resources.clear();
                ensureContentPath();
            }
        } finally {
            // The reader is closed on every exit path. Close errors are ignored, so they cannot
            // replace an exception already being thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
    }
    
    /**
     * In mode 1 the offline state is the isEnabled field itself, which createThumbnail sets to
     * false. Other modes use the Draft rule.
     */
    @Override
    public boolean isOffline() 
    {
        if (mode == 1) {
            return isEnabled;
        }
        return super.isOffline();
    }

    /**
     * Appends one media element for res to the end of the content, then registers the resource and
     * commits the result. A missing hash is read from the resource uri and a missing mime type is
     * derived from it. When exited is set, nothing is written and the lock is still released.
     */
    public void appendResource(Context context, DraftResource res) throws Exception 
    {

        String noteGuid = note.getGuid();
        try {
            LOG.trace("appendResource::CRT::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);
            LOG.trace("appendResource::CRT::got lock", null);
            if (!exited) {
                Reader r = null;
                Writer w = null;
                try {
                    r = new BufferedReader(openReader(true), 1024);
                    w = new BufferedWriter(createUnsavedWriter(), 1024);
                    EnmlConverter converter = new EnmlConverter();
                    if (res.mResourceHash == null) {
                        res.mResourceHash = ContentUriFiles.readUriBytes(noteGuid, context, res.uri);
                    }
                    if (TextUtils.isEmpty(res.mMime)) {
                        res.mMime = MimeUtils.getMimeType(res.uri, context);
                    }
                    converter.writeWithMedia(
                            r,
                            w,
                            new EnmlConverter.MediaResource(res.mResourceHash, res.mMime));
                    // Both streams are closed and set to null before commitUnsaved, so the unsaved
                    // file is complete when it is moved, and the finally block does not close them
                    // twice.
                    w.flush();
                    w.close();
                    w = null;
                    r.close();
                    r = null;
                    addResource2(context, res, true);
                    commitUnsaved();
                } finally {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (IOException e) {
                        }
                    }
                    if (w != null) {
                        try {
                            w.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
            LOG.trace("appendResource::CRT::released lock", null);
        }
    }

    /**
     * Returns the label set by prepareSimpleRichText or setSource, or null.
     */
    public String getSource() 
    {
        return source;
    }

    /**
     * Returns the parse index from prepareSimpleRichText, which is -1 for the web.clip and
     * automation_testing cases, or null.
     */
    public Integer getSourceLevel() 
    {
        return sourceLevel;
    }

    public void setSourceLevel(Integer level) 
    {
        sourceLevel = level;
    }

    public void setSource(String source) 
    {
        this.source = source;
    }

    /**
     * Adds the note's content length to the mLength of every tracked resource. For example,
     * content 4000 plus resources of 1000 and 2500 gives 7500. Mode 1 sums resources2, and other
     * modes sum resources, which is filled only offline. An empty guid returns -1 while still
     * unlocking.
     */
    public long getTotalResourceSize() throws Exception
    {
        LOG.trace("getTotalResourceSizeInDraft", null);
        long totalResourceSize = 0;
        String noteGuid = note.getGuid();
        try {
            LOG.trace("saveComplexRichText::CRT::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);
            LOG.trace("saveComplexRichText::CRT::got lock", null);

            if (TextUtils.isEmpty(noteGuid)){
                return -1;
            }

            totalResourceSize = note.getContentLength();
            if (mode == 1) {
                for (final DraftResource resource : resources2) {
                    totalResourceSize += resource.mLength;
                }

            } else {
                for (final DraftResource resource : resources) {
                    totalResourceSize += resource.mLength;
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
        }

        return totalResourceSize;
    }

    /**
     * Renders the content as editable HTML into note-editable.html in the draft directory and
     * returns that file's uri. When offline it first clears the offline state and the resource
     * list, and in mode 1 that also makes isOffline false from then on.
     */
    @Override
    public synchronized Uri createThumbnail(Context context) throws IOException 
    {
        if (isOffline()) {
            isEnabled = false;
            isActive = false;
            draftTitle = null;
            resources.clear();
            ensureContentPath();
        }
        // Images are sized to the viewport from getViewportSize and resolved through resources2,
        // the full resource list.
        final ImageMediaWriter mediaWriter = new ImageMediaWriter(true, getViewportSize(),
                new ResourceProvider(context, resources2, isNewNote(), account));
        String textEditor = context.getString(R.string.insert_text_html_editor);
        EnmlToHtmlParser htmlWriter = new EnmlToHtmlParser(textEditor, textEditor);
        htmlWriter.editableWriter = new EditableSpanWriter();
        FileWriter fileWriter = null;
        File file = new File(getDraftPath2(), "note-editable.html");
        try {
            fileWriter = new FileWriter(file);
            // The page is the raw style resource, then the body that writeHtml parses from the
            // content, then the closing tags. A parse error logged by writeHtml still yields a
            // closed page.
            fileWriter.write(CrashReporter.readRawResourceAsString(context, R.raw.note_style_editable));
            writeHtml(fileWriter, mediaWriter, htmlWriter);
            fileWriter.write("</body></html>");
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }

        return Uri.fromFile(file);
    }

    public void replaceChecklists(Map<Integer, Boolean> todos) throws Exception 
    {
        String noteGuid = note.getGuid();
        try {
            LOG.trace("replaceChecklists::CRT::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);
            LOG.trace("replaceChecklists::CRT::got lock", null);

            if (!exited) {
                Reader r = null;
                Writer w = null;
                try {
                    r = new BufferedReader(openReader(true), 1024);
                    w = new BufferedWriter(createUnsavedWriter(), 1024);
                    new EnmlConverter().applyTodoChecks(todos, w, r);
                    w.flush();
                    r.close();
                    r = null;
                    w.close();
                    w = null;
                    commitUnsaved();
                } catch (Throwable e) {
                    LOG.error(e + " ", e);
                    throw e;
                } finally {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (IOException e) {
                        }
                    }
                    if (w != null) {
                        try {
                            w.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
            LOG.trace("replaceChecklists::CRT::released lock", null);
        }
    }
    
    /**
     * Swaps oldResource for newResource in the content and the resource rows, and returns the new
     * resource's uri string. checkUploadSize may throw before anything is written. Identical
     * hashes skip the rewrite but still return the uri, and null is returned only when exited is
     * set.
     */
    public String replaceResource(Context context, DraftResource oldResource, DraftResource newResource, AppAccountInfo info) throws Exception 
    {
        String noteGuid = note.getGuid();
        try {
            LOG.trace("replaceResource::CRT::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);
            LOG.trace("replaceResource::CRT::got lock", null);

            if (!exited) {
                LOG.trace("checking valid upload size...", null);

                checkUploadSize(oldResource, newResource, info);

                LOG.trace("okay, valid size, continuing to try to swap resources", null);

                Reader r = null;
                Writer w = null;
                try {
                    // Missing hashes are read from each resource's uri, because the equality test
                    // and the media replacement both need them.
                    if (oldResource.mResourceHash == null) {
                        oldResource.mResourceHash = ContentUriFiles.readUriBytes(noteGuid, context, oldResource.uri);
                    }
                    if (newResource.mResourceHash == null) {
                        newResource.mResourceHash = ContentUriFiles.readUriBytes(noteGuid, context, newResource.uri);
                    }
                    if (!Arrays.equals(oldResource.mResourceHash, newResource.mResourceHash)) {
                        r = new BufferedReader(openReader(true), 1024);
                        w = new BufferedWriter(createUnsavedWriter(), 1024);
                        EnmlConverter converter = new EnmlConverter();
                        String oldHash = ConverterTypes.hashToString(oldResource.mResourceHash);
                        if (TextUtils.isEmpty(newResource.mMime)) {
                            newResource.mMime = MimeUtils.getMimeType(newResource.uri, context);
                        }
                        converter.replaceMedia(
                                r,
                                w,
                                oldHash,
                                new EnmlConverter.MediaResource(newResource.mResourceHash, newResource.mMime));
                        w.flush();
                        w.close();
                        w = null;
                        r.close();
                        r = null;

                        // Copy the old resource's app data before adding the new resource
                        ContentValues cv = removeResource2(oldResource, true, true);
                        addResource2(context, newResource, true);

                        if (cv.size() > 0) {
                            updateHashRecord(newResource.mResourceHash, cv);
                        }

                        // Entries in resources2 that carried the old hash get the new one, so
                        // later checkUploadSize and size sums find the replacement.
                        for (Resource resource : resources2) {
                            if (Arrays.equals(resource.mResourceHash, oldResource.mResourceHash)) {
                                resource.mResourceHash = newResource.mResourceHash;
                            }
                        }

                        // Replace the old hash with the new one in the local copy of the HTML draft
                        if (draftTitle != null) {
                            String hash = ConverterTypes.hashToString(newResource.mResourceHash);
                            draftTitle = draftTitle.replaceAll("\"" + oldHash + "\"", "\"" + hash + "\"");
                        }

                        commitUnsaved();
                    }

                    // The base is the linked-notes uri for new notes and the notes uri otherwise,
                    // followed by the guid, resources and the new hash string.
                    return (isNewNote() ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI
                            : ProviderContract.NoteUris.NOTES_URI) + "/" + noteGuid + "/resources/"
                            + newResource.getHashString();
                } finally {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (IOException e) {
                        }
                    }
                    if (w != null) {
                        try {
                            w.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
            LOG.trace("replaceResource::CRT::released lock", null);
        }

        return null;
    }
    
    /**
     * Rejects a replacement only when it grows the note past the account limit. The old size is
     * the mLength of the resources2 entry with a matching hash, and a missing entry throws
     * IOException. Replacements that are the same size or smaller pass without a size check.
     */
    private void checkUploadSize(DraftResource oldObj, DraftResource newObj, AppAccountInfo info) throws Exception 
    {
        long currentResourceSize = -1;
        for (Resource r : resources2) {
            if (Arrays.equals(r.mResourceHash, oldObj.mResourceHash)) {
                currentResourceSize = r.mLength;
                break;
            }
        }
        if (currentResourceSize < 0) {
            throw new IOException();
        }
        long sizeOfNewResource = -1;
        try {
            // For example, file:/data/img.jpg becomes /data/img.jpg. A uri without that prefix is
            // used whole as a path.
            String pathToNewResource = newObj.uri.toString();
            // strip the "file:" scheme to get the path
            final int indexOfFilePrefix = pathToNewResource.indexOf("file:/");
            if (indexOfFilePrefix != -1) {
                pathToNewResource = pathToNewResource.substring(indexOfFilePrefix + "file:".length());
            }
            File newResourceFile = new File(pathToNewResource);
            sizeOfNewResource = newResourceFile.length();
        } catch (Exception e) {
            throw new IOException();
        }

        if (sizeOfNewResource < 0) {
            throw new IOException();
        }

        if (sizeOfNewResource > currentResourceSize) {
            long sizeToAddToNote = sizeOfNewResource - currentResourceSize;
            long currentNoteSize = getTotalResourceSize();
            boolean isPremium = info.isPremium();
            long maxSize = info.getNoteSizeMax();
            String message = "current notesize:" + currentNoteSize + " required:"
                    + (currentNoteSize + sizeToAddToNote)
                    + " maxAllowed:"
                    + maxSize
                    + " upgradeable:" + isPremium;
            // The limit is reached when current total plus growth exceeds info.getNoteSizeMax(). For
            // example, 20 MB current plus 6 MB growth against a 25 MB limit throws. Accounts where
            // isPremium() is true get NoteSizeLimitException, the rest get
            // NoteSizeUpgradeException.
            if (maxSize < currentNoteSize + sizeToAddToNote) {
                if (isPremium) {
                    throw new NoteSizeLimitException(message);
                } else {
                    throw new NoteSizeUpgradeException(message);
                }
            }
        }

    }
    
    /**
     * Writes the edited rows back with fillTextItems, using rows as the row count, commits the
     * result, and returns the uri of a freshly rendered editable HTML file. It returns null when
     * exited is set, and any failure is logged and rethrown after the lock is released.
     */
    public Uri saveRichText(Context context, String[] contentLines, int rows) throws Exception
    {
        final String[] text = contentLines;
        final int mMaxRow = rows;

        LOG.trace("saveComplexRichText()::index=" + mMaxRow + "::mbIsExited=" + exited, null);

        String noteGuid = note.getGuid();
        try {
            LOG.trace("saveComplexRichText::CRT::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);
            LOG.trace("saveComplexRichText::CRT::got lock", null);

            if (exited) {
                return null;
            }

            Reader r = null;
            Writer w = null;
            try {
                r = new BufferedReader(openReader(true), 1024);
                w = new BufferedWriter(createUnsavedWriter(), 1024);
                new EnmlConverter().fillTextItems(mMaxRow, text, w, r);
                w.flush();
                r.close();
                r = null;
                w.close();
                w = null;
                // The commit runs only after both streams are closed, and createThumbnail then
                // renders from the new content.enml.
                commitUnsaved();
                ensureContentPath();
                return createThumbnail(context);
            } catch (Throwable e) {
                LOG.error(e + " ", e);
                throw e;
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                    }
                }
                if (w != null) {
                    try {
                        w.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
            LOG.trace("saveComplexRichText::CRT::released lock", null);
        }
    }

    /**
     * Moves unsaved_content.enml over content.enml after validation. Validation errors are logged
     * and do not stop the move, so the unsaved content still replaces the old file.
     */
    private void commitUnsaved() throws IOException 
    {
        String contentPath = getDraftPath2() + "/content.enml";
        String unsavedContentPath = getDraftPath2() + "/unsaved_content.enml";
        // The autosaver is marked dirty before validation, so it is set even when validation
        // throws.
        autoSaver.setDirty(true);

        try {
            // Validate the ENML and repair if necessary, but do not throw
            Draft.PathResult validated = validateAndRepairEnml(unsavedContentPath);
            // When validation returns a different path, that path holds the content to move and
            // the original unsaved file is deleted.
            if (!TextUtils.equals(validated.path, unsavedContentPath)) {
                File invalidFile = new File(unsavedContentPath);
                if (invalidFile.exists()) {
                    invalidFile.delete();
                }
                unsavedContentPath = validated.path;
            }
            // When a repair was needed, the current content.enml is kept as content.enml.prev and
            // the note state mask is updated with arguments 1 and 0. Otherwise any leftover .prev
            // file is removed.
            if (validated.needsRepair) {
                File brokenFile = new File(contentPath);
                if (brokenFile.exists()) {
                    brokenFile.renameTo(new File(contentPath + ".prev"));
                }
                account.getNoteUtil().updateNoteStateMaskBits(note.getGuid(), isNewNote(), 1, 0);
            } else {
                final File prevFile = new File(contentPath + ".prev");
                if (prevFile.exists()) {
                    prevFile.delete();
                }
            }

        } catch (Throwable e) {
            LOG.error(e, null);
        }

        new File(contentPath).delete();
        FileUtils2.moveFile(unsavedContentPath, contentPath);
        new File(unsavedContentPath).delete();
        // When the SpaceRoleFlags flag is set in the note state mask and the total note size is
        // below the account maximum, the mask is updated with arguments 0 and 4. A failure there
        // is only logged.
        if (SpaceRoleFlags.isFlagSet(note.getNoteStateMask())
                && account.getNoteUtil().getTotalNoteSize2(note.getGuid(), isNewNote() ? note.getNotebookGuid() : null)
                        < account.getInfo().getNoteSizeMax()) {
            try {
                account.getNoteUtil().updateNoteStateMaskBits(note.getGuid(), isNewNote(), 0, 4);
            } catch (Throwable e) {
                LOG.error(e, null);
            }
        }
    }

    /**
     * Parses the current content to HTML under the note's edit lock. XmlPullParserException is
     * logged and swallowed, while IOException propagates after the reader closes and the lock is
     * released.
     */
    private void writeHtml(Writer writer, ElementRenderer mediaWriter, EnmlToHtmlParser htmlWriter) throws IOException 
    {
        final String noteGuid = note.getGuid();
        Reader reader = null;
        try {
            EditSessionManager.getInstance().lockEditing(noteGuid);
            reader = openReader(true);
            htmlWriter.parseTo(mediaWriter, writer, reader);
        } catch (XmlPullParserException e) {
            LOG.error("writeHtmlNote()::error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
            EditSessionManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    /**
     * FileOutputStream truncates any existing unsaved_content.enml, so each edit starts from an
     * empty file. Callers wrap the result again in a 1024-character BufferedWriter.
     */
    private Writer createUnsavedWriter() throws IOException 
    {
        final String unsavedContentPath = getDraftPath2() + "/unsaved_content.enml";

        File contentFile = new File(unsavedContentPath);

        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contentFile)), 8 * 1024);
    }

    /**
     * The page is a square whose side is the screen's shorter side in density-independent units,
     * minus 10. For example, 1080 by 1920 pixels at density 2.625 gives 411, so the page is 401 by
     * 401. Taking the shorter side keeps the value the same across rotation.
     */
    private Dimensions getViewportSize() 
    {
        if (pageSize == null) {
            Display display = SystemServices.getWindowManager(context).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            int pageWidth = (int) (Math.min(size.x, size.y) / density) - 10;
            pageSize = new Dimensions(pageWidth, pageWidth);
        }
        return pageSize;
    }

    /**
     * The draft's current ENML (its content.enml, or the unsaved edit of it) as text; empty when it
     * cannot be read.
     */
    public String getContent() {
        java.io.Reader reader = null;
        try {
            // This uses openReader(false), as prepareSimpleRichText does for its reads. The edit
            // methods and writeHtml use openReader(true).
            reader = openReader(false);
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                content.append(buffer, 0, n);
            }
            return content.toString();
        } catch (java.io.IOException e) {
            LOG.error("getContent()::could not read the draft content", e);
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

}
