/*
 * Keeps the editable state of one note (its metadata, resource list, draft directory and content
 * file path) and writes that state to the content provider and to disk. Saves, finishes and
 * discards are posted as numbered messages to a worker thread started in the constructor. save2,
 * saveAndAwait, requestSave and requestSync pick the message, and a hold count parks finish and
 * discard requests until release2 brings it back to zero. saveIntermediate3 is the main path: it
 * pulls metadata, tags and resources from the DraftSource, repairs invalid metadata, writes ENML
 * through writeEnmlContent, updates limit flags and sizes, saves through NoteSaver, relocates a
 * moved note, and refreshes the snippet and notifications. finish and discard2 end the session by
 * unregistering the draft and quitting the worker looper. Most file and provider steps lock and
 * unlock the note guid in EditSessionManager around their work.
 */
package com.evernote.note.composer.draft;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import app.auth.Note;
import app.auth.NotebookRestrictions;
import app.auth.Resource2;
import app.auth.ServiceLevel;
import app.broadcast.ContextDeviceKt;
import app.data.ProviderUriMatcher;
import app.data.ProviderWriteHelper;
import app.support.ThumbnailLoader;
import app.syvotro.SyvoTroManager;
import app.tortavex.EnmlConverter;
import app.velvitra.VelviTraStore;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.edam.note.repair.EnmlRepairer;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteSyncHelper;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.ProviderQueries;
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
import com.evernote.publicinterface.ProviderContract.SnippetsUris;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.AppLoggerHolder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.ContentUriFiles;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.CollectionUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.MimeUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ThumbnailUtil.ThumbnailCandidate;
import com.evernote.util.ThumbnailUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidLocks;
import com.obnevio.evertask.R;
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;
import content.ContentClass;
import contentclass.ContentClassAppHelper;
import errors.ReportedException;
import flags.SpaceRoleFlags;
import ink.InkSignature;
import navigation.ActivityIntents;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import logging.Logger2;
import note.editing.DraftSource;
import note.editing.EditSessionManager;
import note.editing.UriPair;
import noteresources.NoteResourceUtil;
import notification.NoteNotificationBuilder;
import org.json.JSONException;
import save.SaveResult;
import text.StringBuilders;
import query.StringConverter;
import usage.UsageState;
import util.ApiHelpers;
import weltanix.NoteMerger;

/**
 * Wrapper around a note draft.
 *
 * Contains the unsaved state of the editable note and its resources so that it can easily be
 * persisted.
 */
public class Draft {

    /**
     * Minimal completion hook. notifyComplete calls onComplete from the finally block of
     * saveIntermediate3, so it also runs after an early return or a failed save, as long as the
     * auto saver and index updates just before it do not throw.
     */
    public interface SaveCallback {
        void onComplete();
    }

    /**
     * Told by requestSave and requestSync, on the calling thread and while holding lock, just
     * before the finish or discard message is posted. release2 reaches it the same way when it
     * runs a parked action.
     */
    public interface DraftListener {
        void onDraftReady(Draft draft);
    }

    /**
     * Work item passed to the worker thread: an optional latch to release when done and a callback.
     */
    public static class SaveRequest {
        /**
         * Counted down in the handler's finally block once the message has been handled, even when
         * handling threw, so a thread waiting in saveAndAwait is released after a failing save
         * too.
         */
        CountDownLatch latch;
        /**
         * Only messages 1, 2, 3 and 5 pass the callback on to the work they run; messages 4, 6 and
         * 7 ignore it.
         */
        SaveCallback callback;
    }

    public static final int DEFAULT_STATE = 0;

    /**
     * Result of validateAndRepairEnml. path is the file the caller should use: the input path, or
     * a repaired temp copy. needsRepair is set when the content stayed invalid, and then the
     * caller keeps the existing content.enml as content.enml.prev.
     */
    static final class PathResult {
        String path;
        boolean needsRepair;
    }

    /**
     * The context given at construction. Strings, notifications and broadcasts in
     * saveIntermediate3 use it even where a method also receives a context parameter.
     */
    protected final Context context;

    /**
     * Monitor for holdCount, pendingAction and the posting of save, finish and discard messages.
     * It is separate from the monitor of the synchronized methods, which lock on this.
     */
    protected final Object lock = new Object();

    protected DraftListener listener;

    /**
     * Metadata of the note being edited. Its guid keys every EditSessionManager lock and most
     * provider queries here, and it changes when the note is moved, copied on a conflict or given
     * a new guid by updateNote3.
     */
    @NonNull
    protected MetaInfo note = new MetaInfo();

    @NonNull
    protected List<String> stringValues = new ArrayList<>();

    /**
     * Supplies the editor's state: content URIs or raw source, tags, resources and metadata.
     * saveIntermediate3 throws IllegalArgumentException when this is null.
     */
    protected DraftSource autoSaver = null;
    /**
     * Account whose providers and file helpers are used. saveIntermediate3 replaces it with the
     * note's own account when a note that was never created is moved to another notebook.
     */
    protected BaseAccount account = null;

    /**
     * Path of the file that online-mode saves rewrite. ensureContentPath sets it lazily to the
     * draft directory's content.enml, and conflict handling and updateNote3 clear it so it is
     * derived again.
     */
    protected String contentFilePath;
    /**
     * Resources as last written. It stays null until loaded. writeEnmlContent replaces it with the
     * caller's list when it reconciles resources, and the limit checks, the size sum and
     * updateThumbnail read it.
     */
    protected List<DraftResource> resources = null;
    /**
     * Raw ENML text taken from the auto saver in offline mode. writeEnmlContent writes the new
     * content from it, filters resources against it and clears it after the write, and
     * updateThumbnail uses it to choose the thumbnail size.
     */
    private String lastGuid3;

    /**
     * Update sequence number the draft was edited against. writeEnmlContent compares it with the
     * stored usn to decide on a merge, conflict handling and updateNote3 replace it, and getStatus
     * returns it.
     */
    protected int usn = 0;

    /**
     * Set to the done flag at the start of every saveIntermediate3 run. validateAndRepairEnml
     * passes it to the auto saver when it reports invalid ENML.
     */
    protected boolean dirty = false;
    /**
     * Shown as mbIsNewNote by toString. It selects save mode 1 over 2 and, in updateServiceLevel,
     * lets the level be reset even without a notebook move.
     */
    protected boolean dirty2 = false;
    /**
     * Simple rich text flag. While it is true, isOffline is true and content comes from the auto
     * saver's source text instead of the content file.
     */
    protected boolean isEnabled = true;
    /**
     * Set by initDraft once the draft directory exists and the draft is registered. reset() clears
     * it so the next save registers again, and discard2 uses it to choose between finish and a
     * bare cleanup.
     */
    protected boolean initialized = false;
    /**
     * Chooses which helper getDraftPath2 and getYDocPath2 use for the directory. The constructor
     * sets it, and a final save on an inactive draft sets it again.
     */
    protected boolean isActive = false;
    /**
     * Set once finish completes or an uninitialised draft is discarded. After that, saves,
     * conflict notices, guid updates and further finishes return without doing any work.
     */
    protected boolean exited = false;
    /**
     * Passed unchanged to NoteSaver.saveNote on every save.
     */
    protected boolean forceSave = false;

    /**
     * Number of hold2 calls not yet matched by release2. While it is above zero, finish and
     * discard requests wait in pendingAction instead of being posted.
     */
    protected int     holdCount = 0;
    /**
     * Set by setReadyToSave. When true, a content save marks the note's content class DEFERRED;
     * when false, a DEFERRED class goes back to DEFAULT.
     */
    protected boolean deferred;
    protected boolean inProgress = false;

    /**
     * We add handlers with messages to perform tasks on the worker thread
     */
    private DraftHandlerThread    workerThread = null;

    /**
     * When false, updateServiceLevel and refreshSyncState do nothing at all.
     */
    private boolean checkPaywall = false;

    protected static final Logger2 log = new Logger2(Draft.class.getSimpleName(), null);

    /**
     * Directory for ydoc content, computed lazily by getYDocPath2. writeEnmlContent places
     * local_content.ydoc inside it.
     */
    protected String lastGuid;
    /**
     * The lastGuid constructor argument. When it is non-empty, updateServiceLevel passes it to
     * isSpaceOwner, saveIntermediate3 adjusts the note state mask for notes without stored info,
     * and NoteSaver receives it on every save.
     */
    protected String lastGuid2;
    /**
     * Draft directory that holds content.enml and the resource .dat files. getDraftPath2
     * recomputes it when it is null or the directory is gone, and reset() sets it to null.
     */
    protected String draftPath;
    protected String extraText;
    /**
     * -1 means nothing is parked. 3 is a parked finish, from save2 or requestSave, and 4 a parked
     * discard, from requestSync. release2 runs it when the last hold is released.
     */
    protected int  pendingAction = -1;

    /**
     * False until the first NoteSaver.saveNote call. It decides whether a move commits the target
     * before inserting the note or keeps the source for a later move, and it enables
     * notebook-change detection.
     */
    protected boolean created = false;

    /**
     * Stores the arguments, starts the worker thread whose callback maps message codes to work,
     * then blocks until that thread reports ready. Construction throws only when the caller's
     * checked exceptions do. Every later save, finish and discard depends on workerThread.handler,
     * which is usable once this returns.
     */
    protected Draft(Context context, final String notebookGuid, final boolean isLocal, final boolean forceSave,
                    final DraftSource           autoSaver,
                    final BaseAccount account, final String lastGuid, final boolean paywall)
            throws Exception {
        this.autoSaver = autoSaver;
        this.account = account;
        this.forceSave = forceSave;
        this.context = context;
        this.lastGuid2 = lastGuid;
        this.checkPaywall = paywall;
        isActive = true;

        note.setNotebook(notebookGuid, isLocal);

        // Runs on the worker thread. Any exception from the work is only logged, and the latch, if
        // there is one, is released in every case.
        workerThread = new DraftHandlerThread(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CountDownLatch doneSignal = null;
                try {
                    SaveCallback callback = null;
                    // Only messages sent with a SaveRequest carry a latch or a callback. The empty
                    // messages from requestSave and requestSync, and the content-only messages,
                    // leave both null.
                    if (msg.obj instanceof SaveRequest) {
                        SaveRequest saveRequest = (SaveRequest) msg.obj;
                        doneSignal = saveRequest.latch;
                        callback   = saveRequest.callback;
                    }
                    // Codes: 1 runs an intermediate save, and arg1 > 0 lets it call syncLockedNote
                    // at the end. 2 and 5 run a final save that ends in finish with upload; they
                    // differ only in the syncLockedNote flag, which final saves do not use. 3 runs
                    // finish with upload, 4 runs discard2, and 6 and 7 run a content-only save,
                    // where 7 also ends the draft.
                    switch (msg.what) {
                        case 1:
                            saveIntermediate3(context, false, msg.arg1 > 0, true, callback);
                            break;
                        case 2:
                            saveIntermediate3(context, true, true, true, callback);
                            break;
                        case 3:
                            finish(context, true, callback);
                            break;
                        case 4:
                            discard2(context);
                            break;
                        case 5:
                            saveIntermediate3(context, true, false, true, callback);
                            break;
                        case 6:
                            saveContent(Draft.this, context, false);
                            break;
                        case 7:
                            saveContent(Draft.this, context, true);
                            break;
                    }
                } catch (Exception e) {
                    log.debug("mWorkerHandler()::error=" + e.toString(), e);
                } finally {
                    if (doneSignal != null) {
                        doneSignal.countDown();
                    }
                }
                return true;
            }
        });
        workerThread.start();
        try {
            // Waits until the worker thread has created its handler, so save2 and the other
            // posting methods can use workerThread.handler as soon as construction returns. An
            // interrupt is logged and ends the wait.
            while (!workerThread.waitUntilReady()) {
                wait();
            }
        } catch (InterruptedException e) {
            log.error(("error").toString() + e.toString(), e);
        }
    }

    /**
     * Persists the note content to disk.
     *
     * @return new content file path
     */
    private String writeEnmlContent(Context context, final boolean allowMerge, int resourceCount, List<DraftResource> resources, boolean assumeAllExcluded) throws Exception {
        // There are three sources. When the auto saver gives URIs, the content is moved or copied
        // from them by createEnml. Without URIs, offline mode takes raw text from the auto saver,
        // and online mode rewrites the existing content file.
        UriPair uriPair = autoSaver.getUris();
        if (uriPair == null || uriPair.primaryUri == null) {
            if (isOffline()) {
                String rawContent = autoSaver.getSource();
                // A null source falls back to takeSimpleRichText, and an empty one is passed
                // through RichTextComposer.toEnml. The result is kept in lastGuid3, which the
                // converter reads further down.
                if (rawContent == null) {
                    rawContent = takeSimpleRichText();
                } else if (rawContent.length() == 0) {
                    rawContent = RichTextComposer.toEnml(rawContent);
                }
                lastGuid3 = rawContent;
            } else {
                // Makes sure contentFilePath names draftPath/content.enml, so the online branch
                // below has a file to read.
                ensureContentPath();
            }
        }

        // Hash and mime pairs of the new resource list, which are handed to the converter.
        // resourceCount only sizes the list.
        List<EnmlConverter.MediaResource> newResources = new ArrayList<>(resourceCount);

        // Resources are reconciled only when allowMerge is true; saveIntermediate3 passes
        // useFieldResources here. Otherwise newResources stays empty and this.resources is left as
        // it was.
        if (allowMerge) {
            List<DraftResource> oldResources = this.resources;

            /// remove existing resources that are not in the updated resource list
            if (!assumeAllExcluded) {
                for (DraftResource oldResource : oldResources) {
                    // A resource that is no longer in the list loses its provider row, its .dat
                    // file and its thumbnail through removeResource2, without collecting values to
                    // restore.
                    if (findMatchingResource(resources, oldResource) == null) {
                        removeResource2(oldResource, true, false);
                    }
                }
            }

            /// explode every new resource onto disk
            for (DraftResource resource : resources) {
                // findMatchingResource matches by URI, or by hash for ink. A resource with no
                // match is copied into the draft and inserted now. A matched one takes over the
                // stored hash, so its .dat file and row stay the same.
                Resource existingResource = findMatchingResource(oldResources, resource);
                if (existingResource == null) {
                    addResource2(context, resource, true);
                } else {
                    resource.mResourceHash = existingResource.mResourceHash;

                    // For a note in a linked notebook, the matched resource row and its app-data
                    // rows are both pointed at the note's notebook guid.
                    if (note.hasNotebookGuid() && note.isLinked()) {
                        ContentValues values = new ContentValues();
                        values.put("linked_notebook_guid", note.getNotebookGuid());
                        updateHashRecord(existingResource.mResourceHash, values);


                        // make sure that if we are writing to a linked notebook, that we also update the corresponding and possibly existing
                        // resource_app_data rows to point to the same notebook
                        values = new ContentValues();
                        values.put("linked_notebook_guid", note.getNotebookGuid());
                        account.getWriteProvider().update(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, values, "guid=?", new String[]{
                                existingResource.mGuid
                        });
                    }
                }
                newResources.add(new EnmlConverter.MediaResource(resource.mResourceHash, resource.mMime));
            }
            // The caller's list becomes the draft's list, so the next save compares against it and
            // the limit checks count it.
            this.resources = resources;
        }
        // The new content always ends up at draftPath/content.enml, and that path is what this
        // method returns in every successful branch.
        String newContentFilePath = draftPath + "/" + "content.enml";

        String localContentPath = lastGuid + "/" + "local_content.ydoc";

        // URI mode: the primary content replaces content.enml after validation. The secondary URI,
        // when present, goes to local_content.ydoc without validation. The usn check, the resource
        // filtering and the merge below are all skipped.
        if (uriPair != null && uriPair.primaryUri != null) {
            createEnml(uriPair.primaryUri, newContentFilePath, false);
            if (uriPair.secondaryUri != null) {
                createEnml(uriPair.secondaryUri, localContentPath, true);
            }
            return newContentFilePath;
        }

        boolean mergeNeeded = false;
        // Compares the usn the draft was edited at with the one stored now. For example, edited 12
        // and stored 13 means the note changed underneath, so its content is merged. A missing row
        // reads as 0, so a draft with usn 0 is not merged. isNewNote() picks the linked-notes
        // table.
        int editedUSN = usn;
        Cursor usnCursor = null;
        try {
            if (isNewNote()) {
                usnCursor = account.getReadProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[]{
                        "usn"
                }, "guid =? ", new String[]{
                        note.getGuid()
                }, null);
            } else {
                usnCursor = account.getReadProvider().query(ProviderContract.NoteUris.NOTES_URI, new String[]{
                        "usn"
                }, "guid =? ", new String[]{
                        note.getGuid()
                }, null);
            }

            int currentUSN = 0;
            if (usnCursor != null && usnCursor.moveToFirst()) {
                currentUSN = usnCursor.getInt(0);
            }
            log.debug("isNoteUSNChanged()::editedUSN=" + editedUSN + "::currentUSN=" + currentUSN,
                  null);
            mergeNeeded = editedUSN != currentUSN;
            if (mergeNeeded) {
                log.debug("isNoteUSNChanged()::Merge needed",
                      null);
            }
        } catch (Exception e) {
            // A failed lookup is only logged and leaves mergeNeeded false, so the draft content is
            // written without a merge.
            log.error("isNoteUSNChanged()::", e);
        } finally {
            if (usnCursor != null) {
                usnCursor.close();
            }
        }
        List<EnmlConverter.MediaResource> resourcesToMerge = newResources;
        // resourcesToMerge is the same list as newResources. When merging, each entry whose hash
        // has no stored row for this note is removed. For example, new [A, B] against stored [A]
        // leaves [A]. With nothing to merge, the list is left alone.
        if (mergeNeeded) {
            log.debug("mergeResources()::start", null);
            if (resourcesToMerge.size() == 0) {
                log.debug("mergeResources()::No res were added", null);
            } else {
                Cursor resCursor = null;
                try {
                    resCursor = account.getReadProvider().query(ProviderContract.ResourcesUris.RESOURCES_URI, new String[]{
                            "hash", "mime"
                    }, "note_guid =?", new String[]{
                            note.getGuid()}, null);

                    if (resCursor != null) {
                        int count = resCursor.getCount();
                        Iterator itMedia = resourcesToMerge.iterator();
                        while (itMedia.hasNext()) {
                            EnmlConverter.MediaResource mediaResource = (EnmlConverter.MediaResource) itMedia.next();
                            boolean isAlreadyThere = false;
                            int i = 0;
                            while (i < count) {
                                // Each remaining resource scans the whole cursor. Hashes are
                                // compared byte by byte, so the check costs resources × rows
                                // comparisons.
                                if (resCursor.moveToPosition(i) && Arrays.equals(resCursor.getBlob(0), mediaResource.hash)) {
                                    isAlreadyThere = true;
                                    break;
                                }
                                i++;
                            }
                            if (!isAlreadyThere) {
                                log.debug("Removing::" + mediaResource.mimeType, null);
                                itMedia.remove();
                            }
                        }
                    }
                } catch (Exception e2) {
                    // On a query failure the list keeps whatever filtering was done so far, and
                    // the write goes on with it.
                    log.debug("mergeResources()::Error" + e2.toString(), e2);
                } finally {
                    if (resCursor != null) {
                        resCursor.close();
                    }
                }
            }
        }

        // The rich-text editor's body already shows its resources (the page holds their
        // en-media): only a resource it does not show is merged in.
        if (isOffline() && lastGuid3 != null) {
            // The comparison is between the hex strings that extractHashes reads from the offline
            // text and toHex of each resource hash. A resource whose string matches is dropped
            // before the converter sees the list.
            List<String> shown = new EnmlConverter().extractHashes(new StringReader(lastGuid3));
            for (Iterator<EnmlConverter.MediaResource> it = resourcesToMerge.iterator(); it.hasNext(); ) {
                if (shown.contains(encoding.ConverterTypes.toHex(it.next().hash))) {
                    it.remove();
                }
            }
        }

        String guid = note.getGuid();
        try {
            // The guid stays locked for the write, merge, validation and rename. The finally block
            // unlocks it even when an IOException is rethrown.
            EditSessionManager.getInstance().lockEditing(guid);
            EnmlConverter converter = new EnmlConverter();

            // Write new content file //
            String tempFilePath = newContentFilePath + "temp";
            // The content is written to a sibling file named content.enmltemp first, so a failed
            // write never truncates the current content.enml.
            File tempFile = new File(tempFilePath);
            tempFile.createNewFile();
            FileOutputStream tempFileOs = new FileOutputStream(tempFile);
            Writer contentWriter = new BufferedWriter(new OutputStreamWriter(tempFileOs), 1024);

            File oldContentFile = null;

            try {
                // Online mode rewrites the existing content file through the converter. Offline
                // mode inserts the raw text. Both receive the filtered resource list.
                if (!isOffline()) {
                    oldContentFile = new File(contentFilePath);
                    converter.writeFile(oldContentFile, contentWriter, null, resourcesToMerge);
                } else {
                    converter.insertContent(new StringReader(lastGuid3), contentWriter, null, true, resourcesToMerge);
                }
            } catch (Exception e5) {
                try {
                    contentWriter.close();
                } catch (IOException e6) {
                }
                throw e5;
            }
            try {
                // Flush and fsync come before close, so the bytes are on disk before the rename
                // below. Failures at this step are only logged.
                contentWriter.flush();
                tempFileOs.getFD().sync();
                contentWriter.close();
            } catch (Exception e3) {
                log.error("writer error::" + e3.toString(), e3);
            }
            // Runs once the temp file is complete. mergeContentFile combines it with the note's
            // stored content and replaces the temp file with the result.
            if (mergeNeeded) {
                mergeContentFile(context, tempFilePath);
            }

            try {
                // Validation may return a repaired copy at another path. In that case the
                // unrepaired temp file is deleted and the repaired file is what gets renamed.
                // needsRepair keeps the current content.enml as .prev, while valid content removes
                // any earlier .prev. Errors here are only logged.
                PathResult pathResult = validateAndRepairEnml(tempFilePath);
                if (!TextUtils.equals(pathResult.path, tempFilePath)) {
                    File f = new File(tempFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    tempFilePath = pathResult.path;
                }
                if (pathResult.needsRepair) {
                    File curFile = new File(newContentFilePath);
                    if (curFile.exists()) {
                        curFile.renameTo(new File(newContentFilePath + ".prev"));
                    }
                } else {
                    File prevFile = new File(newContentFilePath + ".prev");
                    if (prevFile.exists()) {
                        prevFile.delete();
                    }
                }
            } catch (Throwable e4) {
                log.error(e4, null);
            }

            try {
                // Moves the chosen file over content.enml. The following delete removes the
                // original temp file when the repaired copy was renamed instead of it.
                FileUtils2.renameFile(tempFilePath, newContentFilePath);
                tempFile.delete();
            } catch (Exception e2) {
                log.error("rename error::" + e2.toString(), e2);
            }

            // The old file is deleted only when it is a different file from the target. Otherwise,
            // including every offline write, lastGuid3 is cleared so the offline text is used for
            // only one write.
            if (oldContentFile != null && !oldContentFile.getPath()
                                                         .equals(newContentFilePath)) {
                oldContentFile.delete();
            } else {
                lastGuid3 = null;
            }
        } catch (IOException e) {
            log.error("Unable to create new ENML for guid::" + guid, e);
            throw e;
        } finally {
            EditSessionManager.getInstance()
                              .unlockEditing2(guid);
        }
        return newContentFilePath;
    }

    /**
     * Merge the content file stored in the attached tempFilePath with the external version of the content
     * file
     */
    private void mergeContentFile(Context context, String tempFilePath) {
        // The freshly written temp file is read as the draft's version, and the note's stored
        // content.enml, found through getNotePath2, as the other. mergeNotes writes its output to
        // a .merge file, which is then renamed over the temp file.
        FileInputStream inputStream = null;
        FileInputStream localInputStream = null;
        FileOutputStream outputStream = null;
        BufferedReader localReader = null;
        BufferedReader tempFileReader = null;
        BufferedWriter contentWriter = null;
        try {
            File tempFile = new File(tempFilePath);
            File externalFile = new File(account.getFileHelper()
                                                .getNotePath2(note.getGuid(), isNewNote(), false) + "/content.enml");
            File mergedFile = new File(tempFilePath + ".merge");

            inputStream = new FileInputStream(tempFile);
            localInputStream = new FileInputStream(externalFile);

            tempFileReader = new BufferedReader(new InputStreamReader(inputStream), 1024);
            localReader = new BufferedReader(new InputStreamReader(localInputStream), 1024);

            outputStream = new FileOutputStream(mergedFile);
            contentWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

            // The merge label is the merge_content string with %d replaced by today's date in the
            // locale's long date format.
            DateFormat formatter = android.text.format.DateFormat.getLongDateFormat(context);
            String dateModified = context.getString(R.string.merge_content);
            dateModified = dateModified.replace("%d", formatter.format(new Date()));
            new EnmlConverter().mergeNotes(localReader, dateModified, tempFileReader, contentWriter);
            localReader.close();
            tempFileReader.close();
            outputStream.getFD()
                        .sync();
            contentWriter.close();
            // If the rename fails, the temp file keeps the unmerged draft content, and only the
            // result is logged.
            boolean isDone = mergedFile.renameTo(tempFile);
            log.info("Wrote merged content file: " + isDone, null);
        } catch (Exception e) {
            log.error("merge error::" + e.toString(), e);
        } finally {
            // Closes whatever is still open. IOExceptions from closing and syncing here are
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (IOException e3) {
                }
            }
            if (tempFileReader != null) {
                try {
                    tempFileReader.close();
                } catch (IOException e4) {
                }
            }
            if (localReader != null) {
                try {
                    localReader.close();
                } catch (IOException e5) {
                }
            }
            if (contentWriter != null) {
                try {
                    outputStream.getFD()
                                .sync();
                    contentWriter.close();
                } catch (IOException e6) {
                }
            }
        }
    }

    protected boolean modified;

    @NonNull
    protected List<String> names = new ArrayList<>();

    protected boolean loaded;

    protected String originalText;

    protected String pendingText;

    protected int revision;

    private void moveDraftContent() {
        String newContentPath;
        final String oldContentPath;
        // Moves the draft's content.enml to the note's content path. Failures are only logged, so
        // finish and saveContent carry on with their remaining steps.
        try {
            newContentPath = account.fileHelper().getNotePath2(this.note.getGuid(), this.note.isLinked(),
                    true);
            oldContentPath = account.fileHelper().getDraftPath(this.note.getGuid(), this
                    .note.isLinked(), false);
            FileUtils2.moveFile(oldContentPath
                    + "/content.enml", newContentPath + "/content.enml");
        } catch (final Exception e) {
            android.support.v4.media.session.e_2.logError("moveDraft::exception ", e, log, null);
        }
    }

    private static String moveNoteToSpace(final Context context, final MetaInfo meta,
                                          @NonNull final BaseAccount fromAccount,
                                          @NonNull final BaseAccount toAccount, final boolean saveInPlace) throws Exception {
        // Copies the note into the destination as a new note with a fresh guid: its row,
        // attributes, resources and app data, plus files unless saveInPlace is set. The original
        // is then marked inactive and dirty rather than deleted. The new guid is returned.
        final String originalGuid = meta.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(originalGuid);
            log.debug("static:moveToDifferentNotebookSpace()", null);
            // The note store decides whether the source is linked. Only the resource file path
            // below uses this; the table choices follow meta.isLinked().
            final boolean fromLinked = fromAccount.notes().isLinkedNote(originalGuid);

            final boolean toLinked = meta.isMoveToNotebookGuidLinked();
            final String originalNotebookGuid = fromAccount.notes().getNotebookGuidForNote2(originalGuid, meta.isLinked());
            // A linked destination gets createLinkedNoteValues, which looks up the notebook guid
            // of the linked notebook. A personal one gets buildNoteValues. Both draw a fresh
            // random guid, which becomes the new note's guid.
            final ContentValues values = toLinked ?
                    createLinkedNoteValues(toAccount, meta, meta.getMoveToNotebookGuid()) :
                    buildNoteValues(meta, meta.getMoveToNotebookGuid());
            String newNoteUri = null;
            String notebookGuid = null;
            final ProviderWriteHelper w = toAccount.getProviderWriteHelper();
            // Only a successful insert sets newNoteUri and notebookGuid, and moves one note from
            // the source notebook's count to the destination's.
            if (w.insert(toLinked ?
                    LinkedNotesUris.LINKED_NOTES_URI :
                    NoteUris.NOTES_URI, values) != null) {
                newNoteUri = values.getAsString("guid");
                notebookGuid = values.getAsString("notebook_guid");
                fromAccount.notebooks().updateNoteCount(originalNotebookGuid, meta.isLinked(), false, 1);
                toAccount.notebooks().updateNoteCount(notebookGuid, meta.isMoveToNotebookGuidLinked(), true, 1);
            }

            log.debug("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteUri, null);

            // Within one account, shortcuts to the old note are pointed at the new guid and the
            // new linked notebook, or at none. Across accounts they are deleted. Any change stamps
            // the shortcut update time, marks shortcuts changed and broadcasts SHORTCUTS_UPDATED.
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
                if (rc > 0) {
                    fromAccount.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    log.debug("shortcuts changed due to note moving, notifying ui...", null);
                    fromAccount.shortcuts().setChanged(true);
                    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            } else {
                int rc = fromAccount.providerDeleter()
                        .delete(ShortcutUris.SHORTCUTS_URI,
                                "shortcut_type=? AND identifier=?",
                                new String[]{ItemType.NOTE.getValue(), meta.getGuid()});
                if (rc > 0) {
                    fromAccount.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    fromAccount.shortcuts().setChanged(true);
                    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            }
            NoteMerger.writeDraftJson(fromAccount, meta.getGuid(), meta.isLinked());
            // mark the original note as inactive
            values.clear();
            // Both branches write the same values and differ only in the table.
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
                // Attribute rows are copied under the new guid into the destination's linked or
                // personal table. The linked notebook guid is added when the destination is
                // linked.
                if (!meta.isLinked()) {
                    c = fromAccount.providerReader().query(NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            null, "guid=?", new String[]{originalGuid}, null);
                } else {
                    c = fromAccount.providerReader().query(LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI,
                            null, "guid=?", new String[]{originalGuid}, null);
                }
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
                if (c != null) {
                    c.close();
                    c = null;
                }

                File newContentPathFile = null;
                // For a full move, the stored content is copied into the new note's draft
                // directory. relocateNote passes true and copies the draft files itself.
                if (!saveInPlace) {
                    newContentPathFile = new File(toAccount.fileHelper().getDraftPath(newNoteUri, meta.isMoveToNotebookGuidLinked(), true));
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
                // Each resource row is cloned with a new guid, usn 0, dirty set and recognition
                // cleared. It keeps its hash, which also names its .dat file as the hex hash plus
                // .dat.
                if (c != null && c.moveToFirst()) {
                    final List<ContentValues> list = new ArrayList<>(c.getCount());
                    do {
                        final ContentValues cv = new ContentValues();
                        cv.put("note_guid", newNoteUri);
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
                        final String hashStr = EdamClients.toHexString(hash);
                        if (!saveInPlace) {
                            // The source path depends on whether the original note is linked
                            // according to the note store, not on meta.isLinked().
                            String oldContentPath = fromAccount.fileHelper().getResourcePath(originalGuid,
                                    hashStr, fromLinked, false);
                            final File oldFile = new File(oldContentPath);
                            log.debug("src path exists? " + oldFile.exists(), null);
                            final File oldResourceFile = new File(oldContentPath);
                            final File newResourceFile = new File(newContentPathFile + "/" + hashStr + ".dat");
                            FileUtils2.copyFile(oldResourceFile, newResourceFile);
                        }
                        // App data is read from the source table by the old resource guid and
                        // inserted row by row under the new resource guid. adCv is reused and
                        // cleared after each row.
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

                // Only a full move recomputes sizes and switches meta to the new notebook and
                // guid. relocateNote does the same after copying the draft files.
                if (!saveInPlace) {
                    updateResourceSize(meta, notebookGuid, toAccount, newNoteUri);
                    meta.commitMoveToNotebook();
                    meta.setGuid(newNoteUri);
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            return newNoteUri;
        } finally {
            // moveNote holds the same guid lock around this call, so the guid is locked twice on
            // that path.
            EditSessionManager.getInstance().unlockEditing2(originalGuid);
        }
    }

    private String relocateNote() throws Exception {

        // Moves the note while keeping its draft in place, then copies the draft files by hand
        // into the new guid's draft directory. relocateNote itself is only reached from
        // saveIntermediate3 when a move target is set.
        final String oldNoteGuid = this.note.getGuid();

        final BaseAccount toAccount = this.note.getAccount();
        final File oldDraftDirectory = new File(this.draftPath);

        final String newNoteGuid = moveNoteToSpace(this.context, this.note, this.account, toAccount, true);

        final File newDraftDirectory = new File(toAccount.fileHelper().getDraftPath(newNoteGuid, this.note.isMoveToNotebookGuidLinked(), true));
        // Both directories must exist, because listFiles returns null for a missing directory.
        // From the parent, only .dat and .enml files are copied; from the draft directory itself,
        // every plain file.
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

        final String notebookGuid = toAccount.notes().getNotebookGuidForNote2(newNoteGuid,
                this.note.isMoveToNotebookGuidLinked());
        updateResourceSize(this.note, notebookGuid, toAccount, newNoteGuid);
        this.note.commitMoveToNotebook();
        this.note.setGuid(newNoteGuid);
        // Locks the new guid, then moves the draft's registration in EditSessionManager from the
        // old guid to the new one.
        EditSessionManager.getInstance().lockEditing(newNoteGuid);
        EditSessionManager.getInstance().rekeyDraft(oldNoteGuid, newNoteGuid);
        // record the guid change when the note stays in this account
        if (this.account != null && this.account.equals(toAccount)) {
            NoteSyncHelper.addGuidUpdate2(this.account, oldNoteGuid,
                    newNoteGuid, this.usn);
        }
        return newNoteGuid;
    }

    public static String moveNote(final Context context, final MetaInfo meta,
                                  @NonNull final BaseAccount fromAccount, @NonNull final BaseAccount toAccount) throws Exception {
        final String originalGuid = meta.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(originalGuid);
            // Public entry for a full move. It copies content and resource files and switches meta
            // to the new guid and notebook.
            return moveNoteToSpace(context, meta, fromAccount, toAccount, false);
        } finally {
            EditSessionManager.getInstance().unlockEditing2(originalGuid);
        }
    }

    public static void moveDraftDirectory(final String fromIdentifier, final String toIdentifier) throws IOException {
        // Copies the whole old draft directory to the new identifier's, then deletes the old one.
        // A missing old directory leaves both untouched.
        final String oldDraft = AppComponents.file().getDraftDirectory(fromIdentifier, false);
        final String newDraft = AppComponents.file().getDraftDirectory(toIdentifier, true);

        final File oldDraftFile = new File(oldDraft);
        if (oldDraftFile.exists() && oldDraftFile.isDirectory()) {
            FileUtils2.copyDirectory(oldDraftFile, new File(newDraft));
            //delete the old directory
            FileUtils2.deleteDirectory(oldDraftFile);
        }
    }

    private static void putInkSignature(final ContentValues values, final String key, final InkSignature signature){
        // A null signature adds nothing. A serialisation failure is logged and reported and leaves
        // the key unset.
        if (signature != null)
            try {
                values.put(key, signature.toJson().toString());
            } catch (JSONException e) {
                log.debug("Failed to serialize ink signature", e);
                CrashReporter.reportException(e);
            }
    }

    private void reset() {
        // Forces initDraft and getDraftPath2 to run again on the next save, after the guid,
        // account or activity changed.
        this.initialized = false;
        this.draftPath = null;
    }

    static String saveContent(final Draft draft, final Context context, final boolean wipeOut) throws Exception {
        String draftUri = null;
        try {
            // Content-only save for messages 6 and 7. ENML is written without resource
            // reconciliation, and a failure is printed and yields null. With wipeOut the content
            // is moved to the note path, the draft is unregistered and the looper quits even when
            // the write failed, so later messages are never handled.
            draftUri = draft.writeEnmlContent(context, false, 0, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wipeOut) {
                draft.moveDraftContent();
                if (draft.note != null) {
                    EditSessionManager.getInstance().removeDraft(draft.note.getGuid());
                }
                try {
                    draft.workerThread.handler.getLooper().quit();
                } catch (Exception ex) {
                    android.support.v4.media.session.e_2.appendAndLogError(ex,
                            StringBuilders.start("saveRteNoteContent::lopper exit crashed "), log, ex);
                }
            }
        }
        return draftUri;
    }

    protected static ContentValues createLinkedNoteValues(@NonNull final BaseAccount account, final MetaInfo meta, final String notebookGuid) {
        // notebookGuid here is a linked notebook's guid. The row's notebook_guid is the notebook
        // guid stored for it in the linked-notebooks table, and null when no row matches.
        final String guid = (String) ProviderQueries.uriQuery(LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                .select("notebook_guid")
                .whereEquals("guid", notebookGuid)
                .execute(account)
                .firstOrNull(StringConverter.STRING);

        final ContentValues values = new ContentValues();
        values.put("guid", Evernote.randomUuid());
        values.put("created", Long.valueOf(meta.getCreated()));
        values.put("updated", Long.valueOf(meta.getUpdated()));
        values.put("notebook_guid", guid);
        values.put("usn", Integer.valueOf(0));
        values.put("subject_date", Long.valueOf(meta.getSubjectDate()));
        values.put("source_app", meta.getSourceApplication());
        values.put("linked_notebook_guid", notebookGuid);
        values.put("content_class", meta.getContentClass().getValue());
        values.put("deleted", Integer.valueOf(0));
        values.put("is_active", Boolean.valueOf(true));
        values.put("source", meta.getSource());
        values.put("conflict_guid", meta.getConflictNoteGuid());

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
        // Only the linked builder sets was_moved, and only it stores the linked notebook guid.
        values.put("was_moved", Boolean.valueOf(true));
        if (meta.hasHighestServiceLevel())
            values.put("highest_service_level", meta.getHighestServiceLevel());
        return values;
    }
    /**
     * Set when a resource is added or removed. updateThumbnail returns at once while it is false.
     */
    protected boolean dirty3;
    /**
     * Simple rich text handed out once by takeSimpleRichText, which then sets it back to null.
     */
    protected String draftTitle;

    /**
     * Personal counterpart of createLinkedNoteValues: fresh guid, usn 0, dirty and cached set,
     * note_share_date 0. Position and address go through putPositionValues and putAddressValues
     * with false instead of putInto with true.
     */
    protected static ContentValues buildNoteValues(MetaInfo note, String notebook_guid) {
        ContentValues values = new ContentValues();

        String guid = Evernote.randomUuid();
        values.put("guid", guid);

        values.put("notebook_guid", notebook_guid);
        values.put("created", note.getCreated());
        values.put("updated", note.getUpdated());
        values.put("note_share_date", 0);

        values.put("usn", 0);

        values.put("subject_date", note.getSubjectDate());
        values.put("source_app", note.getSourceApplication());
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("content_class", note.getContentClass().getValue());

        values.put("source", note.getSource());
        values.put("title", note.getTitle());
        values.put("titleQuality", note.getTitleQuality());
        values.put("author", note.getAuthor());
        values.put("source_url", note.getSourceUrl());

        values.put("place_name", note.getPlaceName());
        values.put("conflict_guid", note.getConflictNoteGuid());

        values.put("content_length", note.getContentLength());

        values.put("content_hash", note.getContentHash());
        values.put("dirty", true);
        values.put("cached", true);

        if (note.hasPosition()) {
            note.getPosition().putPositionValues(values, false);
            note.getAddress().putAddressValues(values, false);
        }

        if (note.hasReminder()) {
            Reminder reminder = note.getReminder();
            values.put("task_date", reminder.getTaskOrderMillis());
            values.put("task_due_date", reminder.getDueDateMillis());
            values.put("task_complete_date", reminder.getCompletionDateMillis());
        }
        if (note.hasHighestServiceLevel()) {
            values.put("highest_service_level", note.getHighestServiceLevel());
        }
        return values;

    }

    /**
     * Extended outcome hooks. notifyCallback calls onResult, syncLockedNote calls onSaveFinished
     * and onBgSyncStarted, and plain SaveCallbacks only see onComplete.
     */
    public interface DraftResultCallback extends SaveCallback {
        void onBgSyncStarted(String guid);

        void onSaveFinished();

        void onSaveFailed();

        void onResult(@Nullable SaveResult result);

    }

    public static void notifyCallback(SaveCallback callback, @Nullable SaveResult result) {
        // Plain SaveCallbacks get nothing from here.
        if (callback instanceof DraftResultCallback) {
            ((DraftResultCallback) callback).onResult(result);
        }
    }

    public static void notifyComplete(SaveCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private boolean hasResourceWithHash(byte[] bytes) {
        // True only when the hash is in the draft's list and a row with that hash also exists for
        // this note in the linked or personal table. A listed hash without a row gives false, so
        // addResource2 copies and inserts it. Query errors count as not found.
        for (DraftResource res : resources) {
            if (Arrays.equals(bytes, res.mResourceHash)) {
                Cursor cursor = null;
                try {
                    if (isNewNote()) {
                        cursor = account.reader().query(LinkedResourcesUris.LINKED_RESOURCES_URI,
                                new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) = lower(?)",
                                new String[]{note.getGuid(), EdamClients.toHexString(bytes)}, null);
                    } else {
                        cursor = account.reader().query(ResourcesUris.RESOURCES_URI,
                                new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) = lower(?)",
                                new String[]{note.getGuid(), EdamClients.toHexString(bytes)}, null);

                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        return true;
                    }
                } catch (Exception ex) {
                    // Lookup failed; go on with the next resource
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return false;
    }

    private DraftResource findMatchingResource(List<? extends DraftResource> list, DraftResource res) {
        // Ink resources match on ink mime and equal hash; any other resource matches on an equal
        // URI. The first match in the list is returned, or null when there is none.
        Uri path = res.uri;
        boolean isInk = TextUtils.equals(res.mMime, "application/vnd.evernote.ink");
        for (DraftResource dr : list) {
            if (isInk) {
                if (TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")) {
                    if (Arrays.equals(dr.mResourceHash, res.mResourceHash)) {
                        return dr;
                    }
                }
            } else {
                if (dr.uri.equals(path)) return dr;
            }
        }
        return null;
    }

    private void copyThumbnail(Context ctx, String referenceGuid) {
        try {
            // Copies the snippet row and thumbnail of referenceGuid, the note's guid before a
            // move, onto the current note. Without a stored bitmap nothing happens.
            Bitmap bmp = ProviderUtils.getThumbnailBitmap(referenceGuid, account);
            if (bmp == null) return;

            Cursor cursor = null;
            try {
                cursor = account.reader().query(SnippetsUris.SNIPPETS_URI,
                        new String[]{"mime_type", "has_multiple_mime_types",
                                "res_count", "bit_mask",
                                "res_guid"},
                        "note_guid=?", new String[]{referenceGuid},
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    log.verbose("SnippetsTable.MIME_TYPE =" + cursor.getString(0), null);
                    log.verbose("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + cursor.getInt(1), null);
                    log.verbose("SnippetsTable.RESOURCE_COUNT =" + cursor.getInt(2), null);
                    log.verbose("SnippetsTable.BITMASK =" + cursor.getInt(3), null);
                    ContentValues values = new ContentValues();
                    values.put("note_guid", note.getGuid());
                    values.put("mime_type", cursor.getString(0));
                    values.put("usn", 0);
                    values.put("has_multiple_mime_types", cursor.getInt(1));
                    values.put("res_count", cursor.getInt(2));
                    values.put("res_guid", cursor.getString(4));
                    values.putNull("res_guid");
                    values.put("bit_mask", cursor.getInt(3));

                    // Update first and insert only when no row was updated, which makes this an
                    // upsert keyed by note_guid.
                    int numUpdated = account.writer().update(SnippetsUris.SNIPPETS_URI,
                            values,
                            "note_guid=?",
                            new String[]{note.getGuid()});

                    if (numUpdated == 0) {
                        account.writer().insert(SnippetsUris.SNIPPETS_URI, values);
                    }

                    String mime = null;
                    try {
                        mime = cursor.getString(0);
                        // Only image and video thumbnails are stored. A successful store
                        // broadcasts THUMBNAIL_DONE as an ordered broadcast for index 0 of 1.
                        if (!TextUtils.isEmpty(mime)
                                && (mime.startsWith("image") || mime.startsWith("video"))) {
                            if (ProviderUtils.putThumbnailBitmap(note.getGuid(), bmp, account)) {
                                Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                                intent.putExtra("note_guid", note.getGuid());
                                intent.putExtra("usn", 0);
                                intent.putExtra("index", 0);
                                intent.putExtra("count", 1);
                                ContextDeviceKt.sendOrderedEvernoteBroadcast(ctx, intent);
                            }
                        }
                    } catch (Exception e) {
                        log.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                    }
                }

            } catch (Exception e) {
                log.error("copyThumbnailFromOriginGuid()::  exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, goes to the caller unchanged through
            // rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }

    }

    private void updateServiceLevel() {
        // Decides the note's highest service level. serverLevel is the account's level, or PRO
        // while a free trial is in use. A lower stored level is raised: for example, stored 1 and
        // server 3 becomes 3, while a stored 3 stays.
        if (!checkPaywall) {
            return;
        }
        // Returns early when nothing can change: no notebook move, dirty2 not set and no stored
        // level.
        if (!note.isNotebookMoved() && !dirty2 && null == note.getHighestServiceLevel()) {
            return;
        }

        int serverLevel = account.getInfo().getServiceLevel().getValue();
        try {
            if (PaywallInfoStore.getInstance().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                serverLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            log.error("Error getting freetrial status in paywall info.", null);
        }

        if (!TextUtils.isEmpty(lastGuid2)) {
            // Blocks the calling thread until the ownership answer arrives, and an error counts as
            // not owner. Owners get serverLevel after a move out of a linked notebook, on dirty2,
            // or when the stored level is lower. Non-owners get BASIC only on dirty2.
            boolean isOwner = new VelviTraStore().isSpaceOwner(lastGuid2).onErrorReturnItem(false).blockingFirst(false);
            if (isOwner) {
                if (note.isNotebookMoved() && note.isOriginNotebookLinked()) {
                    note.setHighestServiceLevel(serverLevel);
                } else if (dirty2 || null != note.getHighestServiceLevel() && note.getHighestServiceLevel() < serverLevel) {
                    note.setHighestServiceLevel(serverLevel);
                }
            } else if (dirty2) {
                note.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else {
            // Without a space id, a linked note or a move into a linked target gets BASIC on a
            // move or on dirty2. Other notes follow the owner rule unless they are unlinked and
            // restricted.
            if (!note.isNotebookMoved() && note.isLinked() || note.isNotebookMoved() && note.isSuperTargetNotebookLinked()) {
                if (note.isNotebookMoved() || dirty2) {
                    note.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                }
            } else if (!note.isUnlinkedAndRestricted()) {
                if (note.isNotebookMoved() && note.isOriginNotebookLinked()) {
                    note.setHighestServiceLevel(serverLevel);
                } else if (dirty2 || null != note.getHighestServiceLevel() && note.getHighestServiceLevel() < serverLevel) {
                    note.setHighestServiceLevel(serverLevel);
                }
            }
        }
    }

    @WorkerThread
    private void syncLockedNote(boolean isSNote, SaveCallback callback) throws Exception {
        // A note locked in SyvoTroManager is pushed to the server directly. Business status and
        // restrictions are looked up only when isNewNote() is true. That path reports
        // onSaveFinished, and its errors are only logged. Any other note reports a background sync
        // start and starts a sync.
        String noteGuid = note.getGuid();
        SyvoTroManager lockManager = SyvoTroManager.forAccount(account);
        if (lockManager.isLocked(noteGuid)) {
            try {
                log.debug("lock:Draft, note is currently locked, syncing", null);
                boolean isBusinessNotebook = false;
                String notebookGuid = note.getNotebookGuid();
                NotebookRestrictions notebookRestrictions = null;

                if (isNewNote()) {
                    isBusinessNotebook = account.notebooks().isBusinessNotebook(notebookGuid);
                    notebookRestrictions = (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
                }
                lockManager.updateServerNote(noteGuid, isNewNote(), isBusinessNotebook, isSNote, notebookGuid, notebookRestrictions);
                if (callback instanceof DraftResultCallback) {
                    ((DraftResultCallback) callback).onSaveFinished();
                }
            } catch (Throwable e) {
                log.error("lock:syncnote", e);
            }
        } else {
            if (callback instanceof DraftResultCallback) {
                ((DraftResultCallback) callback).onBgSyncStarted(noteGuid);
            }
            SyncService.startSync(Evernote.getAppContext(),
                    new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                    "draft note saved," + getClass().getName());
        }
    }

    private static void updateResourceSize(MetaInfo note, String notebook_guid,
                                           BaseAccount account, String note_guid) throws Exception {
        // Does nothing when the move target is linked. Otherwise the note's total size is written
        // as both size and size_delta and, when a notebook guid is known, passed to
        // updateNotebookSize.
        if (!note.isMoveToNotebookGuidLinked()) {
            long lTotal = account.notes().getTotalNoteSize2(note_guid, null);
            ContentValues noteUpdate = new ContentValues();
            noteUpdate.put("size", lTotal);
            noteUpdate.put("size_delta", lTotal);
            account.writer().update(NoteUris.NOTES_URI, noteUpdate,
                    "guid=?", new String[]{note_guid});
            if (notebook_guid != null) {
                account.notebooks().updateNotebookSize(notebook_guid, lTotal);
            }
        }
    }

    private String insertResource(final String noteGuid, final DraftResource res) {
        // Inserts a personal resource row for a resource already copied into the draft, under a
        // new random guid, which is returned. Each app-data entry becomes its own row under that
        // guid. Any throwable goes to the caller unchanged.
        try {
            ContentResolver resolver = Evernote.getAppContext().getContentResolver();
            String uid = Evernote.randomUuid();
            ContentValues resValues = new ContentValues();

            resValues.put("guid", uid);
            resValues.put("note_guid", noteGuid);
            resValues.put("hash", res.mResourceHash);
            resValues.put("length", res.mLength);
            resValues.put("filename", res.mFileName);
            resValues.put("cached", 1);
            resValues.put("timestamp", System.currentTimeMillis());
            resValues.put("dirty", true);
            resValues.put("has_recognition", 0);
            resValues.put("mime", res.mMime);
            resValues.put("width", res.mWidth);
            resValues.put("height", res.mHeight);
            resValues.put("usn", 0);
            resValues.put("reco_cached", false);
            resValues.put("camera_make", res.mCameraMake);
            resValues.put("camera_model", res.mCameraModel);
            resValues.put("attachment", res.mIsAttachment);
            putInkSignature(resValues, "ink_signature",
                    res.mInkSignature);

            log.info("createResource()::" + "resUri=" + res.uri + " mime=" + res.mMime + "::" + "length=" + res.mLength, null);
            // Read the image bounds when the size is not known yet
            if (res.mWidth == 0 || res.mHeight == 0) {
                // Decoding with inJustDecodeBounds reads only the image size. Positive bounds
                // replace the zero width and height, and a failure is logged, leaving the stored
                // values as they are.
                if (res.mMime != null && res.mMime.toLowerCase().startsWith("image")) {
                    InputStream is = null;
                    try {
                        is = resolver.openInputStream(res.uri);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, opts);
                        if (opts.outWidth > 0 && opts.outHeight > 0) {
                            resValues.put("width", opts.outWidth);
                            resValues.put("height", opts.outHeight);
                        }
                    } catch (Exception e) {
                        log.error("Unable to determine resource bounds" + e.toString(), e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                //Never mind
                            }
                        }
                    }
                }
            }

            if (res.mFileName == null) {

                // For the app provider's resources/$/data URIs, the file name is read from the
                // resource row by dropping the trailing /data. For example, .../resources/x/data
                // is queried as .../resources/x.
                ProviderUriMatcher m = new ProviderUriMatcher(-1);
                m.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/data", 1);
                if (m.match(res.uri) > 0) {
                    Cursor cursor = null;
                    try {
                        String u = res.uri.toString();
                        Uri noteUri = Uri.parse(u.substring(0, u.lastIndexOf("/data")));
                        cursor = account.reader().query(
                                noteUri,
                                new String[]{"filename"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            resValues.put("filename",
                                    cursor.getString(0));
                        }
                    } catch (Exception e) {
                        log.error("Unable to determine Name", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (DisplayUtils.isMediaStoreUri(res.uri) || DisplayUtils.isDocumentsUri(res.uri) ||
                        DisplayUtils.isDownloadsUri(res.uri)) {
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(res.uri,
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                                null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            resValues.put("filename",
                                    cursor.getString(0));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // File URIs use the last path segment as the name. Other schemes ask the
                    // provider for OpenableColumns.DISPLAY_NAME, and a failure leaves the name
                    // unset.
                    String scheme = res.uri.getScheme().toLowerCase();
                    if (scheme.equals("file")) {
                        resValues.put("filename",
                                res.uri.getLastPathSegment());
                    } else {
                        Cursor cursor = null;
                        try {
                            cursor = resolver.query(res.uri,
                                    new String[]{OpenableColumns.DISPLAY_NAME},
                                    null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                resValues.put("filename",
                                        cursor.getString(0));
                            }
                        } catch (Exception e) {
                            log.error("createResource():: Failed to read file name.", null);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
            account.writer().insert(ResourcesUris.RESOURCES_URI, resValues);

            Bundle data = res.mAppData;
            if (data != null) {
                for (String key : data.keySet()) {
                    ContentValues appDataValues = new ContentValues();
                    appDataValues.put("guid", uid);
                    appDataValues.put("key", key);
                    appDataValues.put("value", data.getString(key));
                    account.writer().insert(ResourceAppDataUris.RESOURCE_APP_DATA_URI, appDataValues);
                }
            }
            return uid;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private void deleteTempFiles2() {
        // Does nothing before initDraft, in offline mode, or when SpaceRoleFlags.isSet reports the
        // state mask. If a note file exists at getNoteFilePath, only that file is deleted;
        // otherwise the two editable HTML files and unsaved_content.enml are removed from the
        // draft directory.
        log.info("deleteTempFile()::mbIsInited=" + initialized, null);
        try {
            if (!initialized) {
                return;
            }
            if (isOffline() || SpaceRoleFlags.isSet(note.getNoteStateMask())) return;

            String path = AppComponents.file().getNoteFilePath(note.getGuid(), false);
            if (new File(path).exists()) {
                FileUtils2.deleteFile(path);
                return;
            }
            File file = new File(getDraftPath2(), "note-editable.html");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
            file = new File(getDraftPath2(), "note-ce-editable.html");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
            file = new File(getDraftPath2(), "unsaved_content.enml");
            if (file.exists()) {
                log.debug("discard()::deleting " + file.getPath(), null);
                file.delete();
            }
        } catch (Exception e) {
            log.error("deleteTempFiles()", e);
        }
    }

    public static boolean hasDraft(@NonNull BaseAccount account, String guid, boolean promoteToDraft) {
        // True when the draft's content.enml exists as a file, or otherwise when
        // draft/content.enml.prev exists under that path. Errors count as false.
        boolean result = false;
        try {
            String path = account.files().getDraftPath(guid, promoteToDraft, false);
            String fullPath = path + "/content.enml";
            File file = new File(fullPath);
            if (file.exists() && !file.isDirectory()) {
                return true;
            }

            path += "/draft/content.enml.prev";
            file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                result = true;
            }
        } catch (Exception e) {
            log.error(e, null);
        }
        return result;
    }

    private String errorCode(IOException ioException) {
        // Classifies by message text, checking EBUSY before ENOENT. Anything else, including a
        // null message, gives null.
        if (ioException.getMessage() != null && ioException.getMessage().contains("EBUSY")) {
            return "EBUSY";
        } else if (ioException.getMessage() != null && ioException.getMessage().contains("ENOENT")) {
            return "ENOENT";
        }
        return null;
    }

    public MetaInfo getNote() {
        return note;
    }

    public int getRevision() {
        // Reads the hold count under lock.
        synchronized (lock) {
            return holdCount;
        }
    }

    public List<DraftResource> getResources(boolean reload) throws IOException {

        // Reloads through prepareSimpleRichText, under the guid lock, when nothing is cached or
        // reload is asked. It returns a copy, so callers cannot change the draft's list.
        if (resources == null || reload) {
            String noteGuid = note.getGuid();
            try {
                EditSessionManager.getInstance().lockEditing(noteGuid);
                prepareSimpleRichText();
            } finally {
                EditSessionManager.getInstance().unlockEditing2(noteGuid);
            }
        }
        return new ArrayList<>(resources);
    }

    public ArrayList<String> getPendingGuids() {
        return new ArrayList<>(pendingGuids);
    }

    public int getStatus() {
        return usn;
    }

    /**
     * Tags written by the last save. They are passed to updateNoteTags2 as the previous list on
     * the next save, and getPendingGuids returns a copy.
     */
    @NonNull
    protected List<String> pendingGuids = new ArrayList<>();

    private String cachedValue;

    public String getYDocPath2() throws IOException {
        // Picks and creates the ydoc directory lazily under the guid lock: the account's draft
        // path for an active draft, the app-wide draft directory otherwise. A stored path whose
        // directory is gone is recomputed. A directory that could not be created is reported, but
        // its path is still returned.
        String noteGuid = note.getGuid();

          try {

              log.debug("getYDocPath::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);


            if ((lastGuid == null) || !new File(lastGuid).exists()) {
                if (isActive) {
                    lastGuid = account.files().getDraftPath(noteGuid, isNewNote(), true);
                } else {

                    lastGuid = AppComponents.file().getDraftDirectory(noteGuid, true);
                }

                File draftDir = new File(lastGuid);
                draftDir.mkdirs();

                if (!draftDir.isDirectory()) {
                    CrashReporter.reportException(new Exception("getYDocPath() Draft directory was not created!"));
                    FileUtils2.logFileInfo(draftDir);
                }
            }
        } finally {
              EditSessionManager.getInstance().unlockEditing2(noteGuid);
              log.debug("getYDocPath::release lock::mDraftPath=" + lastGuid, null);
        }

        return lastGuid;
    }

    public void setReadyToSave(boolean deferred) {
        this.deferred = deferred;
    }

    public void hold2() {
        // Every hold2 must be paired with release2. While any hold remains, finishing saves,
        // requestSave and requestSync are parked.
        synchronized (lock) {
            holdCount++;
            log.debug("hold(): " + holdCount, null);
        }
    }


    protected void initDraft() throws Exception {
        // Does its work once under the guid lock: it creates the directories through getDraftPath2
        // and registers this draft for the guid. reset() makes it run again.
        String guid = note.getGuid();
        try {
            log.debug("initDraft::abt to get lock", null);

            EditSessionManager.getInstance().lockEditing(guid);
            if (initialized) {
                return;
            }

            getDraftPath2();
            EditSessionManager.getInstance().registerDraft(this, guid);
            initialized = true;
        } finally {
            EditSessionManager.getInstance().unlockEditing2(guid);
            log.debug("initDraft::release lock", null);
        }
    }


    protected void refreshSyncState() {
        // Loads the stored highest service level into the note when paywall checks are on and the
        // note has a guid. A null stored value leaves the note's own level.
        if (checkPaywall) {
            if (account == null || note == null) {
                return;
            }

            if (!NullSafeStrings.isEmptyText(note.getGuid())) {
                Integer state = account.notes().getHighestServiceLevel(note.getGuid(), isNewNote());
                if (state != null) {
                    note.setHighestServiceLevel(state);
                }
            }
        }
    }


    /** True when the note lives in a linked (shared/business) notebook. */
    public boolean isLinked() {
        return note != null && note.isLinked();
    }

    /** True when the draft holds simple rich text (prepared by prepareSimpleRichText). */
    public boolean isSimpleRichText() {
        return isEnabled;
    }

    /**
     * Throws any throwable without declaring it: checked exceptions pass through unchanged. The
     * return type only lets callers write {@code throw rethrowUnchecked(t)}.
     */
    private static RuntimeException rethrowUnchecked(Throwable thrown) {
        Draft.<RuntimeException>throwUnchecked(thrown);
        // Never reached, because throwUnchecked always throws. The return only lets callers write
        // throw.
        return new IllegalStateException(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is, whatever its
        // type.
        throw (T) thrown;
    }

    public boolean isNewNote() {
        // Returns the note's linked flag. Throughout this class it selects the linked tables and
        // helpers.
        return note.isLinked();
    }

    public boolean isOffline() {
        // True for simple rich text or when ActivityIntents.isEnabled() is true. It selects the
        // offline text source in writeEnmlContent and skips temp-file cleanup.
        return isEnabled || ActivityIntents.isEnabled();
    }

    protected final int getSaveMode() {
        // Passed to content-class helpers and to the note notification as the save mode.
        return dirty2 ? 1 : 2;
    }

    public void commitDraft() throws IOException {
        // Forces the draft path and registration to be computed again, reloads, then asks the auto
        // saver to save.
        reset();
        prepareSimpleRichText();
        autoSaver.save();
    }

    /**
     * Inform the autosaver that a note change has been detected
     */
    public int notifyNoteConflict2(Context c, Note remoteNote) throws IOException {
        // Handles a server change to the edited note under the remote guid's lock. It returns 1
        // when the draft has exited, the note is another one, or an error occurs, and 2 when only
        // metadata changed. Otherwise the auto saver's priority is returned: 4 discards the draft,
        // and 2 moves editing to a copy.
        log.debug("notifyNoteConflict()::mbIsExited=" + exited
                + "::mMetaInfo.guid=" + note.getGuid(), null);
        String noteGuid = remoteNote.getGuid();
        int result = 1;

        try {
            EditSessionManager.getInstance().lockEditing(noteGuid);
            // it is too late
            if (exited) {
                return 1;
            }
            // if its not our note, we don't care about changes
            else if (!note.getGuid().equalsIgnoreCase(noteGuid)) {
                return 1;
            } else {
                /*
                 * User modified metadata. We should allow to proceed with merge if the resources/content didn't change.
                 */
                if (NoteSyncHelper.contentHashMatches(remoteNote, note.getContentHash(), note.getContentLength()) &&
                        remoteNote.getNotebookGuid().equals(note.getNotebookGuid())) {
                    // the content didn't change

                    log.debug("notifyNoteConflict()::just the meta is changed; dont bother the user", null);
                    usn = remoteNote.getUpdateSequenceNum();
                    note.setTitle(remoteNote.getTitle());
                    autoSaver.bindMetadata(note);
                    return 2;
                } else {
                    result = autoSaver.getSyncPriority(remoteNote);
                }

                log.debug("notifyNoteConflict()::result=" + ApiHelpers.getSyncConflictName(result), null);

                if (result == 4) {
                    discard2(c);
                } else if (result == 2) {
                    // For a linked note, the copy goes into the note's current notebook; for a
                    // personal one, the notebook argument is null.
                    String trashFolder = isNewNote() ? account.notes().getNotebookGuidForNote2(note.getGuid(), isNewNote()) : null;
                    String guid = NoteDraft.copyDraftToNewNote(c, account, this.note.getGuid(), trashFolder,
                            isNewNote());
                    EditSessionManager.getInstance().rekeyDraft(this.note.getGuid(), guid);
                    note.setGuid(guid);
                    reset();
                    contentFilePath = null;
                    prepareSimpleRichText();
                    // The copy is a new note, so its usn starts at 0, the draft paths are reset
                    // and the content is loaded again.
                    usn = 0;
                    autoSaver.bindMetadata(note);
                }

                return result;
            }
        } catch (Exception e) {
            log.error("notifyNoteConflict()::error=" + e.toString(), e);
            return 1;
        } finally {
            // The auto saver is reset whenever a draft is still registered for the remote guid and
            // the result is not 6. This includes the early returns above.
            try {
                if (EditSessionManager.getInstance().hasDraft(noteGuid) &&
                        result != 6) {
                    autoSaver.reset();
                }
            } catch (Throwable e2) {
                log.error(e2, null);
            }

            EditSessionManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    public void release2() {
        synchronized (lock) {
            // An unbalanced release is reported and sets the count to 0. When the last hold goes,
            // a parked 3 calls requestSave and a parked 4 calls requestSync. Since holdCount is
            // then 0, both post at once.
            if (holdCount <= 0) {
                CrashReporter.reportRuntimeException(new IllegalStateException("release called when number of holders was zero or less."));
                holdCount = 0;
                return;
            }

            holdCount--;
            log.debug("release(): " + holdCount, null);

            if (holdCount <= 0 && pendingAction != -1) {
                int action = pendingAction;
                pendingAction = -1;
                switch (action) {
                    case 3:
                        try {
                            log.debug("Draft is fully released, executing pending done", null);
                            requestSave();
                        } catch (Exception e) {
                            log.error("Failed to execute pending message", e);
                        }
                        break;
                    case 4:
                        try {
                            log.debug("Draft is fully released, executing pending discard", null);
                            requestSync();
                        } catch (Exception e) {
                            log.error("Failed to execute pending message", e);
                        }
                        break;
                }
            }
        }
    }


    public synchronized ContentValues removeResource2(
            DraftResource res, boolean deleteRecord, boolean autoRestore)
            throws Exception {
        // Removes one resource: it always deletes the .dat file and the thumbnail and sets dirty3.
        // It deletes the provider row when deleteRecord is set. With autoRestore it also returns
        // the stored location, camera, file name and timestamp. A null URI throws.
        log.debug("removeResource()::" + res.uri, null);

        ContentValues ourValues = null;
        if (autoRestore) {
            ourValues = new ContentValues();
        }

        long now = System.currentTimeMillis();

        String hash;

        if (res.uri != null) {
            hash = res.hashHex();
        } else {
            throw new IllegalArgumentException("uri not found at given position");
        }
        // The thumbnail is keyed by the URI's second path segment. For example, a path /a/b/c
        // yields b.
        String uriPos = res.uri.getPathSegments().get(1);


        if (autoRestore) {
            Cursor cursor = null;
            try {
                if (isNewNote()) {
                    cursor = account.reader().query(
                            ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, new String[] {
                                    "latitude",
                                    "longitude",
                                    "altitude",
                                    "camera_make",
                                    "camera_model",
                                    "filename",
                                    "timestamp"
                            }, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[] {
                                    note.getGuid(), hash
                            }, null);
                } else {
                    cursor = account.reader().query(ProviderContract.ResourcesUris.RESOURCES_URI,
                            new String[] {
                                    "latitude",
                                    "longitude",
                                    "altitude",
                                    "camera_make",
                                    "camera_model",
                                    "filename",
                                    "timestamp"
                            }, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[] {
                                    note.getGuid(), hash
                            }, null);
                }
                // Only non-null columns are put into the returned values, so the result may be
                // empty when no row matches.
                if (cursor != null && cursor.moveToFirst()) {
                    String latitude = cursor.getString(0);
                    if (latitude != null) {
                        isNewNote();
                        ourValues.put("latitude", latitude);
                    }
                    String longitude = cursor.getString(1);
                    if (longitude != null) {
                        isNewNote();
                        ourValues.put("longitude", longitude);
                    }
                    String altitude = cursor.getString(2);
                    if (altitude != null) {
                        isNewNote();
                        ourValues.put("altitude", altitude);
                    }
                    String cameraMake = cursor.getString(3);
                    if (cameraMake != null) {
                        isNewNote();
                        ourValues.put("camera_make", cameraMake);
                    }
                    String cameraModel = cursor.getString(4);
                    if (cameraModel != null) {
                        isNewNote();
                        ourValues.put("camera_model", cameraModel);
                    }
                    String filename = cursor.getString(5);
                    if (filename != null) {
                        isNewNote();
                        ourValues.put("filename", filename);
                    }
                    String timestamp = cursor.getString(6);
                    if (timestamp != null) {
                        isNewNote();
                        ourValues.put("timestamp", timestamp);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (deleteRecord) {
            if (isNewNote()) {
                account.writer().delete(
                        ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, "note_guid=? AND" +
                                " lower(hex(hash)) = lower(?)", new String[] {
                                note.getGuid(), hash
                        });
            } else {
                account.writer().delete(
                        ProviderContract.ResourcesUris.RESOURCES_URI, "note_guid=? AND lower(hex(hash)) =" +
                                " lower(?)", new String[] {
                                note.getGuid(), hash
                        });
            }
        }

        File file = new File(draftPath + "/" + hash + ".dat");
        file.delete();
        dirty3 = true;

        log.debug("removeResource()::removing took" + (System.currentTimeMillis() - now) + "ms", null);

        ProviderUtils.deleteThumbnail(uriPos, isNewNote(), account);

        return ourValues;
    }

    /**
     * A null uri is thrown to the caller. Every failure inside the try, including a failed or
     * empty copy, is logged and then thrown to the caller.
     */
    protected synchronized void addResource2(Context context, DraftResource res, boolean isSynchronousCreation) throws Exception {
        log.debug("addResource()::" + res.uri + "::" + res.mMime, null);

        long now = System.currentTimeMillis();

        if (res.uri != null) {
            if (TextUtils.isEmpty(res.mMime)) {
                // A missing mime is derived from the URI before anything is copied.
                res.mMime = MimeUtils.getMimeType(res.uri, context);
            }

            ContentResolver resolver = context.getContentResolver();
            try {
                byte[] hash = res.mResourceHash;
                // A hash not supplied is computed from the content. It names the .dat file and
                // keys the duplicate check.
                if (hash == null) {
                    hash = ContentUriFiles.computeHash(note.getGuid(), context, res.uri);
                }

                long size = 0;
                // A hash already stored for this note is neither copied nor inserted again; the
                // resource only gets the hash.
                if (!hasResourceWithHash(hash)) {
                    res.mResourceHash = hash;
                    String hex = EdamClients.bytesToHex(hash);
                    File dst = new File(draftPath + "/" + hex + ".dat");

                    // copyStreamToFile returning -1 or 0 both throw. A positive count becomes the
                    // resource length.
                    size = FileUtils2.copyStreamToFile(resolver.openInputStream(res.uri), dst);
                    if (size == -1) {
                        throw new IOException("failed to copy original resource to the draft folder.");
                    } else if (size == 0) {
                        throw new IOException("file is empty");
                    } else {
                        res.mLength = size;
                    }

                    // compute the ink signature for the resource
                    try {
                        if (res.mInkSignature == null) {
                            res.mInkSignature = InkSignature.compute(this.context, res.uri, res.mMime);
                        }
                    } catch (Exception e) {
                        log.debug("addResource()", e);
                    }

                    // Only synchronous creation inserts the row now. Linked notes go to the linked
                    // table with the notebook guid, and the new guid is stored on the resource.
                    if (isSynchronousCreation) {
                        if (isNewNote()) {
                            res.mGuid = createLinkedResource2(note.getGuid(), res, note.getNotebookGuid());
                        } else {
                            res.mGuid = insertResource(note.getGuid(), res);
                        }
                    }
                    dirty3 = true;

                }
                res.mResourceHash = hash;

                log.debug("addResource()::saving<" + size + ">took" + (System.currentTimeMillis() - now) + "ms", null);
            } catch (Exception e) {
                log.debug("addResource()::got an exception: " + e, null);
                throw e;
            }
        } else {
            throw new IllegalArgumentException("uri is null");
        }
    }

    public void save2(boolean isFinishing, boolean isRealSave, SaveCallback callback, boolean pSaveContentOnly) {
        // Posts under lock. A finishing save while holds exist parks a finish as 3 and is sent as
        // an intermediate save. Content-only saves post 7 when finishing, otherwise 6, without the
        // callback. Others post 1, with arg1 set for a real save, or 2 and 5 for finishing real
        // and non-real saves.
        SaveRequest saveRequest = new SaveRequest();
        saveRequest.callback = callback;

        synchronized (lock) {
            if (isFinishing && holdCount > 0) {
                pendingAction = 3;
                isFinishing = false;
            }

            if (pSaveContentOnly) {
                log.debug("save(): MSG_SAVE_CONTENT_ONLY", null);
                Message message = workerThread.handler.obtainMessage(isFinishing ? 7 : 6);
                workerThread.handler.sendMessage(message);
            } else {
                if (!isFinishing) {
                    log.debug("save(): MSG_SAVE_INTERMEDIATE", null);
                    Message message = workerThread.handler.obtainMessage(1);
                    message.arg1 = isRealSave ? 1 : 0;
                    message.obj = saveRequest;
                    workerThread.handler.sendMessage(message);
                } else {
                    Message message;
                    if (isRealSave) {
                        log.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE", null);
                        message = workerThread.handler.obtainMessage(2);
                    } else {
                        log.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC", null);
                        message = workerThread.handler.obtainMessage(5);
                    }
                    message.obj = saveRequest;
                    workerThread.handler.sendMessage(message);
                }
            }
        }
    }

    public void saveNow() throws Exception {
        // Same as save2(true, true, null, false): a finishing real save without a callback, unless
        // holds turn it into an intermediate one.
        save2(true, true, null, false);
    }

    public void commit(Context context, boolean isRealSave) throws Exception {
        // Runs a final save on the calling thread, not through the worker queue.
        performSave(context, true, isRealSave);
    }

    public void saveAndAwait(Context context, boolean isRealSave, long timeout) throws Exception {
        // On the worker thread itself the save runs directly, because waiting for its own message
        // would block the looper that must handle it. Other threads post 2 or 5 with a latch and
        // wait, bounded when timeout > 0. A timeout returns without saying whether the save ran.
        if (Thread.currentThread().getId() == workerThread.getId()) {
            performSave(context, true, isRealSave);
        } else {
            Message msg = workerThread.handler.obtainMessage(isRealSave ? 2 : 5);
            CountDownLatch latch = new CountDownLatch(1);
            SaveRequest req = new SaveRequest();
            req.latch = latch;
            msg.obj = req;
            workerThread.handler.sendMessage(msg);

            if (timeout > 0) {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        }
    }

    protected void performSave(Context context, boolean isFinal, boolean isRealSave) throws Exception {
        saveIntermediate3(context, isFinal, isRealSave, true, null);
    }

    protected void saveIntermediate3(final Context context, final boolean done, final boolean syncLockedNote, boolean useFieldResources, final SaveCallback callback) throws Exception {
        log.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + exited);

        // dirty mirrors done for the rest of this run.
        dirty = done;
        String savedGuid = note.getGuid();
        String guid = null;
        String savedNbGuid = null;
        // set when the save stops early; passed on to the auto saver
        String exitMessage = null;
        int noteSyncStatus = 0;
        int status = 0;
        try {
            // canSyncFromServer returning false is only logged, and the save still proceeds.
            if (autoSaver != null) {
                if (!autoSaver.canSyncFromServer()) {
                    log.debug("saveIntermediateInternal()::Client said do not proceed");
                }
            } else {
                throw new IllegalArgumentException("auto save interface needs to be implemented");
            }

            // The starting guid stays locked for the whole run, and the finally block unlocks it.
            EditSessionManager.getInstance().lockNote(savedGuid);
            log.debug("Draft.saveIntermediateInternal() entered!");
            // Drops queued intermediate saves (message 1), so a burst of autosaves collapses into
            // this run.
            workerThread.handler.removeMessages(1);

            // After exit, the run stops with status 4, which is passed to the content-class helper
            // in the finally block.
            if (exited) {
                exitMessage = "already exited";
                noteSyncStatus = 4;
                return;
            }

            // A final save on an inactive draft makes it active again and resets, so paths are
            // derived in the active layout.
            if (!isActive && done) {
                isActive = true;
                reset();
            }

            // isSupported decides whether content is written at all. A metadata-only save skips
            // writeEnmlContent, the limit flags and the size updates.
            boolean bContentChanged = autoSaver.isSupported();
            log.debug("isContentChanged? " + bContentChanged);
            // Size and delta are taken before addMetadata, so the size delta below is computed
            // from the values before this save.
            long oldStorage = note.getSize();
            long oldAdj = note.getSizeDelta();
            autoSaver.addMetadata(note);

            // strip control characters from the content class app data
            final String contentClassAppData =
                    note.getAppData(ContentClass.APP_DATA_KEY.toString());
            if (contentClassAppData != null) {
                String strippedContentClassAppData =
                        note.getAppData(ContentClass.APP_DATA_KEY.toString()).replaceAll("\\p{Cc}", "");

                note.putAppData(ContentClass.APP_DATA_KEY.toString(),
                        strippedContentClassAppData);
            }

            // Validation failures are repaired in place where possible. A too-long title is cut to
            // 255 characters; for example, a 300-character title keeps characters 0 to 254. A null
            // or empty one becomes the untitled string.
            try {
                note.validate();
            } catch (MetaInfoValidationException mie) {

                if (mie.getErrors() != null) {

                    for (Map.Entry<MetaInfo.MetaInfoKey, MetaInfoValidationException.ValidationErrorCode> errorCodeMapEntry :
                            mie.getErrors().entrySet()) {
                        if (errorCodeMapEntry.getKey() == MetaInfo.MetaInfoKey.SOURCE_URL) {
                            log.debug("URL too long. Let's just save the URL in DB but NOT upload it in sync.");
                        }
                        // title too long: truncate it
                        if (errorCodeMapEntry.getKey() == MetaInfo.MetaInfoKey.TITLE) {

                            String title = note.getTitle();
                            if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.INVALID_LENGTH) {
                                if (title == null || title.length() < 1) {
                                    title = this.context.getString(R.string.untitled_note);
                                } else {
                                    title = title.substring(0, 255);
                                }
                            }
                            note.setTitle(title);
                        }
                    }
                }


                // App-data errors are handled in map order. A bad key, from INVALID_LENGTH or
                // REGEX_MISMATCH, stops the save with status 2. Control characters are stripped
                // for APP_DATA_REGEX_MISMATCH, and overlong values are cut to 4092 characters.
                if (mie.getAppDataErrors() != null) {

                    for (Map.Entry<String, MetaInfoValidationException.ValidationErrorCode> errorCodeMapEntry :
                            mie.getAppDataErrors().entrySet()) {

                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.INVALID_LENGTH
                                || errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.REGEX_MISMATCH) {
                            exitMessage = "app data key has invalid length or has invalid chars";
                            noteSyncStatus = 2;
                            return;
                        }

                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.APP_DATA_REGEX_MISMATCH) {
                            String strippedAppData = note.getAppData(errorCodeMapEntry.getKey()).replaceAll("\\p{Cc}", "");
                            note.putAppData(errorCodeMapEntry.getKey(), strippedAppData);
                        }

                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.INVALID_APP_DATA_LENGTH) {
                            String truncatedAppData = note.getAppData(errorCodeMapEntry.getKey()).substring(0, 4092);
                            note.putAppData(errorCodeMapEntry.getKey(), truncatedAppData);
                        }
                    }

                }
                // invalid fields were fixed
                noteSyncStatus = 2;
            }

            // The notebook guid, or the move target when one is set, is locked and replaced by the
            // value UpdateGuidLocks resolves. The finally block unlocks the guid that was locked.
            BaseAccount noteAccount = note.getAccount();
            // Detect cross account/notebook moving case.
            if (!note.hasMoveToNotebook()) {
                savedNbGuid = note.getNotebookGuid();
                UpdateGuidLocks.getInstance().lock(savedNbGuid);
                note.setNotebook(UpdateGuidLocks.getInstance().resolveGuid(noteAccount, savedNbGuid), note.isLinked());
            } else {
                savedNbGuid = note.getMoveToNotebookGuid();
                UpdateGuidLocks.getInstance().lock(savedNbGuid);
                note.setMoveToNotebook(UpdateGuidLocks.getInstance().resolveGuid(noteAccount, savedNbGuid),
                        note.isMoveToNotebookGuidLinked());
            }

            if (note.hasMoveToNotebook()) {
                log.debug("We're moving the note to a different notebook / acct.");

                if (!created) {
                    // the note should be inserted new to the destination.
                    log.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    note.commitMoveToNotebook();
                    this.account = noteAccount;
                    this.reset();
                } else {
                    // We have set the sb information, but we still need to keep the old notebook guid information,
                    // so that we know _who_ we are moving FROM when we do a move operation later.
                    log.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            long started = System.currentTimeMillis();
            // initDraft creates and registers the draft before any file is written.
            initDraft();
            updateServiceLevel();

            List<String> tags = autoSaver.getTags();
            // A restricted note of a personal notebook cannot have its tags changed, so the tag
            // update is skipped entirely.
            if (note.isUnlinkedAndRestricted()) {
                tags = null;
            }

            // Resources from the auto saver are used as given, and numResources is then 0, serving
            // only as a capacity. Without them, useFieldResources reuses the draft's own list;
            // otherwise resources2 stays null and no reconciliation happens.
            List<DraftResource> resources2 = autoSaver.getResources2();

            long size = -1;
            int numResources;

            if (resources2 != null) {
                numResources = 0;
            } else {
                if (useFieldResources) {
                    resources2 = resources;
                    numResources = resources2.size();
                } else {
                    numResources = resources.size();
                }
            }

            // Tags are written only when non-null. The notebook argument is the linked move
            // target, or the current notebook of a linked note, and null for personal notes. The
            // saved list becomes pendingGuids.
            if (tags != null) {
                String notebook = null;
                if (note.getMoveToNotebookGuid() != null) {
                    if (note.isMoveToNotebookGuidLinked()) {
                        notebook = note.getMoveToNotebookGuid();
                    }
                } else {
                    if (isNewNote()) {
                        notebook = note.getNotebookGuid();
                    }
                }
                EvernoteService.updateNoteTags2(noteAccount, savedGuid, notebook, pendingGuids, tags);
                pendingGuids = tags;
            }

            if (bContentChanged) {
                boolean simplify = NoteResourceUtil.shouldSimplify(note.getContentClass());
                // contentBytes and len are derived from the value writeEnmlContent returns.
                String content = writeEnmlContent(context, useFieldResources, numResources, resources2, simplify);
                byte[] contentBytes = (byte[]) FileUtils2.encode(content).getValue();
                long len = FileUtils2.byteLength(content);

                // With a space id and no stored note info, SpaceRoleFlags.apply(mask, 0, 108) is
                // applied to the state mask.
                if (!TextUtils.isEmpty(lastGuid2)) {
                    if (noteAccount.getNoteHelper().queryNoteInfo(savedGuid, note.isLinked()) == null) {
                        note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 0, 108));
                    }
                }

                // Checked against 5242880 bytes. A flagged note with len at or below it gets
                // apply(mask, 0, 16). An unflagged note above it gets apply(mask, 16, 0) and a
                // limit notification. For example, 6000000 takes the second path and a later
                // 5000000 the first.
                if (SpaceRoleFlags.isSizeLimitExceeded(note.getNoteStateMask())) {
                    if (len <= 5242880L) {
                        note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 0, 16));
                    }
                } else {
                    if (len > 5242880L) {
                        note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 16, 0));
                        NotificationUtil.notifyLimitExceeded(account, this.context, note.getTitle(), savedGuid, isNewNote() ? note.getNotebookGuid() : null);
                    }
                }

                // size is the content length plus the resource lengths. While the storage flag is
                // set and size is under the account's note size max, apply(mask, 0, 4) is applied.
                size = account.getNoteHelper().sumResourceLengths(len, resources);
                if (SpaceRoleFlags.isStorageLimitExceeded(note.getNoteStateMask()) && size < noteAccount.getInfo().getNoteSizeMax()) {
                    note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 0, 4));
                }
                // The resource limit is 1000 for linked notes and the account maximum otherwise.
                // For example, 1001 resources on a linked note applies 32 and notifies once; later
                // saves skip it while the flag stays. Back within the limit, apply(mask, 0, 32)
                // runs.
                if (resources.size() > (note.isLinked() ? 1000 : account.getInfo().getNoteResourceCountMax())) {
                    if (!SpaceRoleFlags.isResourceLimitExceeded(note.getNoteStateMask())) {
                        note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 32, 0));
                        NotificationUtil.notifyLimitExceeded(account, this.context, note.getTitle(), savedGuid, isNewNote() ? note.getNotebookGuid() : null);
                    }
                } else {
                    if (SpaceRoleFlags.isResourceLimitExceeded(note.getNoteStateMask())) {
                        note.setNoteStateMask(SpaceRoleFlags.apply(note.getNoteStateMask(), 0, 32));
                    }
                }

                note.setContent(contentBytes);
                note.setContentLength(len);
                if (!isNewNote()) {
                    note.setSize(size); // Only change storage size is this is only a update call! Not a create call!
                    // For example, old size 100 with delta 20 and new size 150 gives delta 150 -
                    // (100 - 20) = 70, and the notebook grows by 150 - 100 = 50.
                    note.setSizeDelta(size - (oldStorage - oldAdj));
                    noteAccount.getNotebookHelper().addNotebookSize(note.getNotebookGuid(), size - oldStorage);
                }
            }

            boolean bNotebookChanged = false;
            String savedLastKnownNotebookGuid = null;
            // The stored notebook guid is compared with the note's current one to detect a
            // notebook change on an existing note. A null guid on either side (a stored one, or the
            // draft's own when its editor did not name the notebook, as the gallery's markup does for
            // a personal note) never counts as a change.
            if (created && !note.hasMoveToNotebook()) {
                if (note.isLinked()) {
                    savedLastKnownNotebookGuid = account.getNoteHelper().getNotebookGuidForNote2(savedGuid, true);
                } else {
                    savedLastKnownNotebookGuid = account.getNoteHelper().getNotebookGuidForNote2(savedGuid, false);
                }
                if (note.getNotebookGuid() != null && !note.getNotebookGuid().equals(savedLastKnownNotebookGuid) && savedLastKnownNotebookGuid != null) {
                    //the notebook changed.
                    bNotebookChanged = true;
                }
            }
            if (bContentChanged) {
                // Public and read-only classes are never changed. Otherwise a deferred draft
                // becomes DEFERRED, and a non-deferred save turns DEFERRED back into DEFAULT.
                String prevClass = note.getContentClass().getValue();
                if (!prevClass.startsWith(ContentClass.PUBLIC.getValue()) && !TextUtils.equals(prevClass, ContentClass.READ_ONLY.getValue())) {
                    if (this.deferred) {
                        note.setContentClass(ContentClass.DEFERRED);
                    } else {
                        if (note.getContentClass() == ContentClass.DEFERRED) {
                            note.setContentClass(ContentClass.DEFAULT);
                        }
                    }
                }
            }

            updateServiceLevel();
            NoteSaver noteSaver = new NoteSaver(account, note);
            // created is passed in and then set, so only the first successful run sees false.
            noteSaver.saveNote(bContentChanged, created, forceSave, lastGuid2);
            created = true;

            final Reminder r = note.getReminder();
            // Reminders with a due date are scheduled, passing the notebook guid only for linked
            // notes.
            if (r.hasDueDate()) {
                NotificationUtil.scheduleReminder(account, savedGuid, note.isLinked() ? note.getNotebookGuid() : null, r.dueDate);
            }

            if (note.hasMoveToNotebook()) {
                // the note was moved: go on with its new guid and keep the old one
                String movedGuid = relocateNote();
                // guid keeps the pre-move guid. It switches the notification to mode 4, triggers
                // the thumbnail copy and gets its own unlock in the finally block.
                guid = savedGuid;
                savedGuid = movedGuid;
            } else {
                // Updates the NOTEBOOK table
                if (bNotebookChanged) {
                    NotebookUtil notebookUtil = account.getNotebookHelper();
                    if (!note.isLinked()) {
                        // A personal note moves one note and its size from the stored notebook to
                        // the current one. Its size is read from storage when no content was
                        // written. Linked notes only move the count between the notebooks'
                        // workspace guids.
                        if (size == -1) {
                            size = account.getNoteHelper().getNoteSize(savedGuid);
                        }
                        notebookUtil.updateNoteCount(savedLastKnownNotebookGuid, note.isLinked(), false, 1);
                        notebookUtil.updateNoteCount(note.getNotebookGuid(), note.isLinked(), true, 1);
                        notebookUtil.addNotebookSize(savedLastKnownNotebookGuid, -size);
                        notebookUtil.addNotebookSize(note.getNotebookGuid(), size);
                    } else {
                        String currentWsGuid = account.getNotebookHelper().getWorkspaceGuid(note.getNotebookGuid());
                        notebookUtil.updateNoteCount(account.getNotebookHelper().getWorkspaceGuid(savedLastKnownNotebookGuid), note.isLinked(), false, 1);
                        notebookUtil.updateNoteCount(currentWsGuid, note.isLinked(), true, 1);
                    }
                }
            }

            // Snippet upsert: update by note guid, and insert with usn 0 when no row exists.
            String snippetStr = account.getNoteHelper().generateSnippet2(savedGuid, note.isLinked());
            if (snippetStr != null) {
                ContentValues v = new ContentValues();
                v.put("snippet", snippetStr);
                ProviderWriteHelper ph = account.getProviderWriteHelper();
                if (ph.update(ProviderContract.SnippetsUris.SNIPPETS_URI, v, "note_guid=?", new String[]{savedGuid}) == 0) {
                    v.put("note_guid", savedGuid);
                    v.put("usn", 0);
                    account.getProviderWriter().insert(ProviderContract.SnippetsUris.SNIPPETS_URI, v);
                }
            }

            // A content-class helper takes over notification. Otherwise a note notification is
            // broadcast, in mode 4 with the old guid after a move.
            ContentClassAppHelper helper = note.getContentClass().getAppHelper();
            if (helper != null) {
                helper.onNoteSaved(note, getSaveMode());
            } else {
                final NoteNotificationBuilder builder = new NoteNotificationBuilder();
                builder.setNoteGuid(savedGuid);
                builder.setContentUpdated(true);
                builder.setReminderChanged(note.isReminderChanged());
                builder.setHasReminder(note.hasReminder());
                builder.setAccount(account);
                if (guid != null) {
                    builder.setOldNoteGuid(guid);
                    builder.setMode(4);
                    builder.setLinked(note.isLinked());
                } else {
                    builder.setMode(getSaveMode());
                }
                ContextDeviceKt.sendEvernoteBroadcast(this.context, builder.build());
            }
            if (note.hasReminder()) {
                ReminderUtil.startReminderService();
            }
            if (guid != null) {
                copyThumbnail(context, guid);
            }
            log.debug("saveIntermediate()::took" + (System.currentTimeMillis() - started) + "ms");

            // A final save ends in finish with upload, which moves the draft content, syncs the
            // note and quits the worker looper.
            if (done) {
                this.finish(this.context, true, callback);
            }
        } catch (Exception e) {
            log.error("saveIntermediate()::error=", e);
            CrashReporter.report(new ReportedException(e));
            status = 9;
            ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_LONG);
        } finally {
            try {
                // The auto saver gets the exit message, the index is updated and the callback
                // completes before the guid and notebook locks are released.
                autoSaver.setAttributes(exitMessage, savedGuid, done);
                AppIndexHelper.getInstance().updateNoteIndex(account, savedGuid, note.isLinked());
                notifyComplete(callback);
            } catch (Exception e) {
                log.error("saveIntermediate()::exception while executing callback", e);
            }
            try {
                EditSessionManager.getInstance().unlockNote(savedGuid);
                if (guid != null) {
                    EditSessionManager.getInstance().unlockNote(guid);
                }
            } catch (Exception e) {
                log.error("saveIntermediate()::unable to unlock editing of note", e);
            }
            try {
                UpdateGuidLocks.getInstance().unlock(savedNbGuid);
            } catch (Exception e) {
                //it's ok
            }
            ContentClassAppHelper helper = note.getContentClass().getAppHelper();
            if (helper != null && noteSyncStatus != 0) {
                helper.updateSyncStatus(savedGuid, note.getContentClass(), note.getAppData(note.getContentClass().getValue()),
                        getSaveMode(), status == 0 ? noteSyncStatus : status);
            }
            // Intermediate saves that asked for a sync call syncLockedNote last, after all locks
            // are released. An exception from it reaches the caller.
            if (!done && syncLockedNote) {
                syncLockedNote(false, callback);
            }
            log.debug("Draft.saveIntermediateInternal() exited!");
        }
    }

    public void setCallback(final DraftListener callback) {
        listener = callback;
    }

    /**
     * ensures that contentFilePath field is not null
     */
    protected void ensureContentPath() throws IOException {
        if (contentFilePath == null) {
            contentFilePath = getDraftPath2() + "/content.enml";
        }
    }

    /** Check to see if the thumbnail needs to be updated and do it if necessary */
    protected void updateThumbnail(Context context) {
        // The snippet's thumbnail fields are cleared before anything else: mime null, usn 0, bit
        // mask 0 and resource guid null.
        if (!dirty3) {
            return;
        }
        if (ContentClass.NO_THUMBNAIL.equals(this.note.getContentClass())) {
            return;
        }
        final BaseAccount account = this.account;
        String noteGuid = note.getGuid();
        String[] syncColumns = SyncService.SYNC_PROJECTION;
        Integer usn = 0;

        final ContentValues values = new ContentValues();
        values.putNull("mime_type");
        values.put("usn", usn);
        values.put("bit_mask", usn);
        values.putNull("res_guid");

        account.getWriter().update(
                ProviderContract.SnippetsUris.SNIPPETS_URI,
                values,
                "note_guid=?",
                new String[]{noteGuid});

        final ContentResolver contentResolver = context.getContentResolver();
        final int attachmentCount = resources.size();
        // With no resources, an empty thumbnail record is upserted and the method returns.
        if (attachmentCount == 0) {
            log.debug("no attached resources, clearing thumbnail...", null);
            ContentValues values2 = new ContentValues();
            values2.put("note_guid", note.getGuid());
            values2.putNull("mime_type");
            values2.put("usn", 0);
            values2.put("has_multiple_mime_types", false);
            values2.put("res_count", 0);
            values2.putNull("res_guid");
            values2.put("bit_mask", 0);

            int rows = account.getWriter().update(
                    ProviderContract.SnippetsUris.SNIPPETS_URI,
                    values2,
                    "note_guid=?",
                    new String[]{note.getGuid()});

            if (rows == 0) {
                account.getWriter().insert(
                        ProviderContract.SnippetsUris.SNIPPETS_URI,
                        values2);
            }

            return;
        }


        // When memory is short, the method stops after the fields were cleared, so the note is
        // left without a thumbnail type.
        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
            return;
        }

        final Map<String, Boolean> mimes = new HashMap<>();
        for (DraftResource res : resources) {
            mimes.put(res.mMime, Boolean.TRUE);
        }
        // This is true when the resources have more than one distinct mime.
        final boolean hasMultipleMimeTypes = mimes.size() > 1;

        // The thumbnail size depends on whether the offline text has any non-blank content.
        final int THUMB_SIZE = ThumbnailUtil.getThumbnailSize(context,
                lastGuid3 != null && TextUtils.getTrimmedLength(lastGuid3) > 0);
        final String[] RESOURCE_COLS = ThumbnailUtil.thumbnailColumns;

        String resourceGuid = null;
        String resourceMime = null;
        Uri resourceUri = null;
        int bitMask = 0;
        // largest shorter side of the images seen so far
        int useWidth = 0;
        int bestWidth = 0;
        int bestHeight = 0;

        // The first usable video ends the search. Among images larger than 75 pixels on both
        // sides, the one with the largest shorter side wins: 800x600 then 1000x500 keeps the
        // first, since 600 > 500. A post-it image is taken at once with bit mask 1.
        for (DraftResource resource : resources) {
            String mime = resource.mMime;

            if (TextUtils.isEmpty(mime)) {
                continue;
            }

            // A PDF in a note of this content class ends the search
            if (!note.getContentClass().allowsPdfThumbnail()
                    && ContentClass.NO_PDF_THUMBNAIL.equals(this.note.getContentClass())
                    && "application/pdf".equals(mime)) {
                break;
            }


            //
            // Resource is Video rather than Image
            //

            if (mime.toLowerCase().startsWith("video")) {
                // When isCachedResourceUri is true, the provider is asked for the row with cached
                // = '1', and only a returned row makes the video the pick. Other videos are taken
                // as they are.
                if (AppLoggerHolder.isCachedResourceUri(resource.uri)) {
                    // only take the video if it is cached
                    try {
                        final Cursor resCursor = account.getReader().query(
                                resource.uri,
                                new String[]{"guid"},
                                "cached = '1'", null, null);
                        if (resCursor != null) {
                            try {
                                while (resCursor.moveToNext()) {
                                    resourceUri = resource.uri;
                                    if (resourceUri != null) {
                                        break;
                                    }
                                }
                            } finally {
                                resCursor.close();
                            }
                        }
                    } catch (Exception ex) {
                        log.error("getBitmap()::Bitmap was null", ex);
                    }
                } else {
                    resourceUri = resource.uri;
                }

                // The mime is recorded even when no video URI was found, and the search then goes
                // on.
                resourceMime = mime;
                if (resourceUri != null) {
                    break;
                }

                continue;
            }


            //
            // Resource is image rather than video
            //

            if (mime.toLowerCase().startsWith("image")) {
                InputStream is = null;
                try {
                    is = contentResolver.openInputStream(resource.uri);
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    log.debug(
                            new StringBuilder()
                                    .append("read height & width of the file=")
                                    .append(options.outWidth).append("::")
                                    .append(options.outHeight).toString(), null
                    );

                    int minSide = Math.min(options.outWidth, options.outHeight);

                    if (options.outWidth > 75 && options.outHeight > 75 && minSide > useWidth) {
                        resourceUri = resource.uri;

                        Bundle mAppData = resource.mAppData;
                        if (mAppData != null && mAppData.containsKey("postit")) {
                            // a post-it image is taken right away
                            resourceGuid = resource.mGuid;
                            resourceMime = mime;
                            bestWidth = options.outWidth;
                            bestHeight = options.outHeight;
                            bitMask = 1;
                            break;
                        }

                        bestHeight = options.outHeight;
                        bestWidth = options.outWidth;
                        useWidth = minSide;
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    log.error(outOfMemoryError.toString(), outOfMemoryError);
                } catch (FileNotFoundException e) {
                    log.error("Cannot read resource", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
                resourceMime = mime;
            }
        }

        log.debug("thumbnail ::found resourceUri=" + resourceUri, null);

        Bitmap thumbnailBitmap;
        if (resourceUri != null) {
            //
            // Prepare Bitmap
            //
            try {
                // An RGB_565 square of THUMB_SIZE is filled white. Running out of memory returns
                // before the snippet record is written.
                thumbnailBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                log.error("couldn't create bitmap because out of memory", e);
                return;
            }

            final Canvas canvas = new Canvas(thumbnailBitmap);
            final int cw = thumbnailBitmap.getWidth();
            final int ch = thumbnailBitmap.getHeight();
            canvas.drawColor(Color.WHITE);


            if (resourceMime.startsWith("video")) {
                // For a video, the loader's bitmap replaces the white canvas bitmap.
                thumbnailBitmap = ThumbnailLoader.getInstance().getOptimisedThumbnail(this.account, context, resourceUri, 1, cw, ch);
            } else {
                InputStream is = null;
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The sample size is the smaller whole ratio of image to thumbnail. For
                    // example, 1000x600 with THUMB_SIZE 200 asks for min(5, 3) = 3.
                    options.inSampleSize = Math.min(bestWidth / THUMB_SIZE, bestHeight / THUMB_SIZE);
                    options.inJustDecodeBounds = false;
                    is = contentResolver.openInputStream(resourceUri);
                    final Bitmap image = BitmapFactory.decodeStream(is, null, options);

                    // Scale one side to thumbnail size and take middle area for the other side

                    if (image != null) {
                        // Scale and centre crop: the shorter side fills the square and the
                        // overflow is split evenly. For example, a portrait 300x600 into 200x200
                        // gives sy = 200/300*600 = 400, sx = 200, dy = 100, drawn into (0, -100,
                        // 200, 300).
                        final int sw = image.getWidth();
                        final int sh = image.getHeight();
                        int sx = 0;
                        int sy = 0;
                        int dx;
                        int dy;
                        if (sw < sh) {
                            sy = (int) (((float) cw) / sw * sh);
                            if (sy < ch) {
                                sx = (int) (((float) ch) / sy * cw);
                                sy = ch;
                            } else {
                                sx = cw;
                            }
                            dx = (sx - cw) >> 1;
                            dy = (sy - ch) >> 1;
                            canvas.drawBitmap(image, new Rect(0, 0, sw, sh),
                                    new Rect(-dx, -dy, sx - dx, sy - dy), null);
                        } else {
                            // Landscape mirrors it. For example, 600x300 gives sx = 400, sy = 200
                            // and dx = 100, drawn into (-100, 0, 300, 200).
                            sx = (int) (((float) ch) / sh * sw);
                            if (sx < cw) {
                                sy = (int) (((float) cw) / sx * ch);
                                sx = cw;
                            } else {
                                sy = ch;
                            }

                            dx = (sx - cw) >> 1;
                            dy = (sy - ch) >> 1;
                            canvas.drawBitmap(image, new Rect(0, 0, sw, sh),
                                    new Rect(-dx, -dy, sx - dx, sy - dy), null);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    log.error(e.toString(), e);
                } catch (FileNotFoundException e) {
                    log.error("Cannot read resource", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } else {
            // The mime and guid are copied, so the picked candidate's guid is the resource's own.
            List<Resource2> resources = new ArrayList<>();
            for (DraftResource draftResource : this.resources) {
                Resource2 newResource = new Resource2();
                newResource.setMime(draftResource.mMime);
                newResource.setGuid(draftResource.mGuid);
                resources.add(newResource);
            }
            // Without a decoded source, pickBestResource chooses from mime and guid. Its mime,
            // guid and post-it flag are stored, and no bitmap is made.
            ThumbnailCandidate thumbnailCandidate = ThumbnailUtil.pickBestResource(note.getContentClass().getValue(), resources.iterator());
            if (thumbnailCandidate != null) {
                resourceMime = thumbnailCandidate.mimeType;
                resourceGuid = thumbnailCandidate.guid;
                bitMask = thumbnailCandidate.postitFlag;
            } else {
                resourceMime = null;
            }
            thumbnailBitmap = null;
        }

        log.debug("Inserting Thumbnail into DB - type=" + resourceMime, null);

        // The chosen mime, guid, counts and bit mask are upserted into the snippet row.
        final ContentValues THUMBNAIL_VALUES = new ContentValues();
        THUMBNAIL_VALUES.put("note_guid", note.getGuid());
        THUMBNAIL_VALUES.put("mime_type", resourceMime);
        THUMBNAIL_VALUES.put("usn", 0);
        THUMBNAIL_VALUES.put("has_multiple_mime_types", hasMultipleMimeTypes);
        THUMBNAIL_VALUES.put("res_count", attachmentCount);
        THUMBNAIL_VALUES.put("res_guid", resourceGuid);
        THUMBNAIL_VALUES.put("bit_mask", bitMask);

        int rows = account.getWriter().update(
                ProviderContract.SnippetsUris.SNIPPETS_URI,
                THUMBNAIL_VALUES,
                "note_guid=?",
                new String[]{note.getGuid()});
        if (rows == 0) {
            account.getWriter().insert(
                    ProviderContract.SnippetsUris.SNIPPETS_URI,
                    THUMBNAIL_VALUES);
        }

        try {
            //
            // Only image and video thumbnails are stored
            //
            if (!TextUtils.isEmpty(resourceMime)) {
                if (resourceMime.startsWith("image") || resourceMime.startsWith("video")) {
                    boolean bitmapStored = ProviderUtils.putThumbnailBitmap(note.getGuid(), thumbnailBitmap, account);
                    if (bitmapStored) {
                        Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                        intent.putExtra("note_guid", note.getGuid());
                        intent.putExtra("usn", 0);
                        intent.putExtra("index", 0);
                        intent.putExtra("count", 1);
                        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Cannot write thumbnail", ex);
        }
    }

    public String createLinkedResource2(String noteGuid, DraftResource resource, String resourceNotebookGuid) {
        // Linked counterpart of insertResource: it reads bounds and file names the same way and
        // also writes linked_notebook_guid on the row and on each app-data row. The new random
        // resource guid is returned.
        String resourceGuid = Evernote.randomUuid();
        ContentResolver contentResolver = Evernote.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("guid", resourceGuid);
        values.put("note_guid", noteGuid);
        values.put("hash", resource.mResourceHash);
        values.put("length", resource.mLength);
        values.put("filename", resource.mFileName);
        values.put("cached", true);
        values.put("timestamp", System.currentTimeMillis());
        values.put("dirty", true);
        values.put("has_recognition", false);
        values.put("mime", resource.mMime);
        values.put("width", resource.mWidth);
        values.put("height", resource.mHeight);
        values.put("usn", 0);
        values.put("linked_notebook_guid", resourceNotebookGuid);
        values.put("reco_cached", false);
        values.put("camera_make", resource.mCameraMake);
        values.put("camera_model", resource.mCameraModel);
        values.put("attachment", resource.mIsAttachment);
        putInkSignature(values, "ink_signature", resource.mInkSignature);

        android.support.v4.media.a_2.appendAndLogInfo(android.support.v4.media.session.e_2.builderOf("createLinkedResource()::noteGuid=",
                noteGuid, " mime="), resource.mMime, log, null);
        if (((resource.mWidth == 0) || (resource.mHeight == 0)) && resource.mMime != null) {
            if (resource.mMime.toLowerCase().startsWith("image")) {
                InputStream instream = null;
                try {
                    instream = contentResolver.openInputStream(resource.uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(instream, null, options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        values.put("width", options.outWidth);
                        values.put("height", options.outHeight);
                    }
                } catch (IOException e) {
                    log.error("Unable to determine resource bounds", e);
                } finally {
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        if (resource.mFileName == null) {
            ProviderUriMatcher matcher = new ProviderUriMatcher(-1);
            // Matches the app provider's linkedresources/$/data URIs, whose file name comes from
            // the resource row.
            matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/data", 1);
            if (matcher.match(resource.uri) > 0) {
                Cursor cursor = null;
                try {
                    String uriString = resource.uri.toString();
                    uriString = uriString.substring(0, uriString.lastIndexOf("/data"));
                    Uri uri = Uri.parse(uriString);
                    cursor = account.getReader().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (!AppLoggerHolder.isMediaUri(resource.uri)
                    && !AppLoggerHolder.isDocumentUri(resource.uri)
                    && !AppLoggerHolder.isProviderUri(resource.uri)) {
                if (resource.uri.getScheme().toLowerCase().equals("file")) {
                    values.put("filename", resource.uri.getLastPathSegment());
                } else {
                    Cursor cursor = null;
                    try {
                        cursor = contentResolver.query(resource.uri,
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            values.put("filename", cursor.getString(0));
                        }
                    } catch (Exception e) {
                        log.error("createResource():: Failed to read file name.", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(resource.uri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        account.getWriter().insert(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values);

        Bundle mAppData = resource.mAppData;
        if (mAppData != null) {
            for (String key : mAppData.keySet()) {
                ContentValues mAppDataValues = new ContentValues();
                mAppDataValues.put("guid", resourceGuid);
                mAppDataValues.put("linked_notebook_guid", resourceNotebookGuid);
                mAppDataValues.put("key", key);
                mAppDataValues.put("value", mAppData.getString(key));
                account.getWriter().insert(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, mAppDataValues);
            }
        }

        return resourceGuid;
    }

    /**
     * Adds a sync listener to the result callback. When a background sync starts, a receiver is
     * registered. An upload of this note, matched by new or old guid, calls onNoteUploaded; any
     * cancel, done or error calls onSyncStopped. Either case unregisters the receiver, while
     * uploads of other notes leave it registered.
     */
    public abstract static class SaveCallbackExtended implements DraftResultCallback {
        protected Context context;
        protected String noteGuid;

        public SaveCallbackExtended(Context context, String noteGuid) {
            this.context = context;
            this.noteGuid = noteGuid;
        }

        @Override
        public void onBgSyncStarted(String noteGuid) {
            // The guid of the sync replaces the one given at construction, so the upload match
            // uses it.
            this.noteGuid = noteGuid;
            Draft.log.debug("SaveCallbackExtended::onBgSyncStarted registering BroadcastReceiver", (Throwable) null);
            IntentFilter filter = new IntentFilter("com.obnevio.action.NOTE_UPLOADED");
            filter.addAction("com.obnevio.action.SYNC_CANCELLED");
            filter.addAction("com.obnevio.action.SYNC_DONE");
            filter.addAction("com.obnevio.action.SYNC_ERROR");
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Draft.log.debug("SaveCallbackExtended::onReceive " + DebugReport.describeIntent(intent), (Throwable) null);
                    if ("com.obnevio.action.NOTE_UPLOADED".equals(intent.getAction())) {
                        // the note may have been uploaded under a new guid
                        if (CollectionUtils.equalsNullSafe(SaveCallbackExtended.this.noteGuid, intent.getStringExtra("guid"))
                                || CollectionUtils.equalsNullSafe(SaveCallbackExtended.this.noteGuid, intent.getStringExtra("old_guid"))) {
                            SaveCallbackExtended.this.onNoteUploaded(intent);
                            SaveCallbackExtended.this.context.unregisterReceiver(this);
                        }
                    } else {
                        SaveCallbackExtended.this.onSyncStopped();
                        SaveCallbackExtended.this.context.unregisterReceiver(this);
                    }
                }
            }, filter);
        }

        public abstract void onSyncStopped();

        public abstract void onNoteUploaded(Intent intent);
    }

    /**
     * A save callback with one hook per outcome: onSaveSkipped when nothing needed saving,
     * onSaveFinished after the save, onSaveAborted when the save failed, then for a synced save
     * onSyncFinished or onSyncAborted from the sync broadcasts, and onNoteUploaded when this note
     * was uploaded.
     */
    public abstract static class SaveCallbackBase extends SaveCallbackExtended {

        /** Set by a subclass when the save finished while the note was being edited. */
        public boolean editing;

        public SaveCallbackBase(Context context, String noteGuid) {
            super(context, noteGuid);
        }

        /** Nothing needed saving (or the save was cancelled). */
        public void onSaveSkipped() {
        }

        /** The save failed; result tells why when it is known. */
        public void onSaveAborted(@Nullable SaveResult result) {
        }

        public void onSyncFinished() {
        }

        public void onSyncAborted() {
        }

        @Override
        public void onComplete() {
            // A plain completion with no outcome counts as skipped.
            onSaveSkipped();
        }

        @Override
        public void onSaveFinished() {
        }

        @Override
        public void onSaveFailed() {
            onSaveAborted(null);
        }

        @Override
        public void onResult(@Nullable SaveResult result) {
            // Any status other than STATUS_NOT_SAVED counts as finished. A null or not-saved
            // result is aborted, and the result is passed on.
            if (result != null && result.status != SaveResult.STATUS_NOT_SAVED) {
                onSaveFinished();
            } else {
                onSaveAborted(result);
            }
        }

        /** Tells finished (sync done) from aborted (cancelled or failed) sync runs. */
        @Override
        public void onBgSyncStarted(String noteGuid) {
            this.noteGuid = noteGuid;
            IntentFilter filter = new IntentFilter("com.obnevio.action.NOTE_UPLOADED");
            filter.addAction("com.obnevio.action.SYNC_CANCELLED");
            filter.addAction("com.obnevio.action.SYNC_DONE");
            filter.addAction("com.obnevio.action.SYNC_ERROR");
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.obnevio.action.NOTE_UPLOADED".equals(action)) {
                        // the note may have been uploaded under a new guid
                        if (CollectionUtils.equalsNullSafe(SaveCallbackBase.this.noteGuid, intent.getStringExtra("guid"))
                                || CollectionUtils.equalsNullSafe(SaveCallbackBase.this.noteGuid, intent.getStringExtra("old_guid"))) {
                            SaveCallbackBase.this.onNoteUploaded(intent);
                            SaveCallbackBase.this.context.unregisterReceiver(this);
                        }
                    } else {
                        // SYNC_DONE calls onSyncFinished, while SYNC_CANCELLED and SYNC_ERROR call
                        // onSyncAborted. onSyncStopped follows in all three cases.
                        if ("com.obnevio.action.SYNC_DONE".equals(action)) {
                            SaveCallbackBase.this.onSyncFinished();
                        } else {
                            SaveCallbackBase.this.onSyncAborted();
                        }
                        SaveCallbackBase.this.onSyncStopped();
                        SaveCallbackBase.this.context.unregisterReceiver(this);
                    }
                }
            }, filter);
        }

        @Override
        public void onSyncStopped() {
        }

        @Override
        public void onNoteUploaded(Intent intent) {
        }
    }
    protected boolean dirty4;

    public void updateNote3(int usn, String prevGuid, String newGuid) throws IOException {
        // Acts only when the draft has not exited and prevGuid is the note's guid. It adopts the
        // usn. A different new guid is locked, set on the note, rekeyed in EditSessionManager,
        // given the moved draft directory and reset, and an inactive draft derives contentFilePath
        // again. Errors are logged.
        log.debug("updateNote()::mbIsExited=" + this.exited + "::mMetaInfo.guid=" + this.note.getGuid() + "::old noteGuid=" + prevGuid + "::newNoteGuid noteGuid=" + newGuid + "::new usn=" + usn + "::current usn=" + this.usn, (Throwable) null);
        String lockedGuid = this.note.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            if (!exited) {
                if (prevGuid.equals(this.note.getGuid())) {
                    this.usn = usn;
                    this.note.setUsn(usn); // the note's next save writes this usn, not the one it was opened with
                    if (!this.note.getGuid().equals(newGuid)) {
                        try {
                            EditSessionManager.getInstance().lockEditing(newGuid);
                            this.note.setGuid(newGuid);
                            EditSessionManager.getInstance().rekeyDraft(prevGuid, newGuid);
                            Objects.requireNonNull(this.account);
                            moveDraftDirectory(prevGuid, newGuid);
                            reset();
                            if (!isActive) {
                                contentFilePath = null;
                                ensureContentPath();
                            }
                        } finally {
                            EditSessionManager.getInstance().unlockEditing2(newGuid);
                            log.debug("updateNote::released lock" + newGuid, (Throwable) null);
                        }
                    } else {
                        reset();
                    }
                    log.debug("updateNote::Guid changed", (Throwable) null);
                    return;
                }
                log.debug("updateNote::Not for us", (Throwable) null);
            }
        } catch (Exception e) {
            log.error("updateNote::error" + e.toString(), e);
        } finally {
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
        }
    }

    protected void createEnml(Uri sourceUri, String newContentPath, boolean linkedNote) throws IOException {
        log.debug("createENML()::sourceENML=" + sourceUri + "::newContentPath=" + newContentPath, (Throwable) null);
        // Moves the source file to newContentPath and falls back to a stream copy. When linkedNote
        // is false, the source is validated first and may be replaced by its repaired copy, with
        // the same .prev handling as writeEnmlContent.
        String lockedGuid = this.note.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            try {
                String sourcePath = sourceUri.getPath();
                if (!linkedNote) {
                    PathResult validateResult = validateAndRepairEnml(sourcePath);
                    if (!TextUtils.equals(sourcePath, validateResult.path)) {
                        File enmlFile = new File(sourcePath);
                        if (enmlFile.exists()) {
                            enmlFile.delete();
                        }
                        sourceUri = Uri.fromFile(new File(validateResult.path));
                    }
                    if (validateResult.needsRepair) {
                        // keep the previous content next to the new one
                        File enmlFile2 = new File(newContentPath);
                        if (enmlFile2.exists()) {
                            enmlFile2.renameTo(new File(newContentPath + ".prev"));
                        }
                    } else {
                        File enmlPrevFile = new File(newContentPath + ".prev");
                        if (enmlPrevFile.exists()) {
                            enmlPrevFile.delete();
                        }
                    }
                }
            } catch (Throwable t) {
                log.error(t, (Throwable) null);
            }
            // A copy counts only when it wrote more than 0 bytes. Success clears any error code
            // left from the failed move.
            boolean copied = false;
            boolean copyFinished;
            String errorCode;
            try {
                copyFinished = FileUtils2.renameFile(sourceUri.getPath(), newContentPath);
                errorCode = null;
            } catch (IOException e) {
                log.error("move file failed with exception", e);
                errorCode = errorCode(e);
                copyFinished = false;
            }
            if (!copyFinished) {
                try {
                    long bytesCopied = FileUtils2.copyToFile(this.context.getContentResolver().openInputStream(sourceUri), new File(newContentPath));
                    if (bytesCopied > 0L) {
                        copied = true;
                    }
                    if (copied) {
                        errorCode = null;
                    }
                    copyFinished = copied;
                } catch (IOException e2) {
                    log.error("copy file failed with exception", e2);
                    errorCode = errorCode(e2);
                }
            }
            // When both the move and the copy fail, an IOException is thrown with a message naming
            // a web clip or ENEX source from the path, else EBUSY, ENOENT or no code.
            if (!copyFinished) {
                String sourcePathForLoggingOnly = "";
                try {
                    sourcePathForLoggingOnly = sourceUri.getPath();
                    File sourceFFLO = new File(sourcePathForLoggingOnly);
                    boolean sourceExists = sourceFFLO.exists();
                    if (!sourceExists) {
                        FileUtils2.logFileInfo(sourceFFLO);
                    }
                    File tgtFFLO = new File(newContentPath);
                    boolean tgtExists = tgtFFLO.exists();
                    if (!tgtExists) {
                        FileUtils2.logFileInfo(tgtFFLO);
                    }
                    log.debug("source = " + sourcePathForLoggingOnly + " tgt = " + newContentPath + " src exists = " + sourceExists + " tgtExists = " + tgtExists, (Throwable) null);
                } catch (Throwable e3) {
                    log.error(e3, (Throwable) null);
                }
                if (sourcePathForLoggingOnly.contains("clip_content")) {
                    throw new IOException("createENML move failed for web clip");
                } else if (sourcePathForLoggingOnly.contains("enex")) {
                    throw new IOException("createENML move failed for ENEX import");
                } else if (errorCode == null) {
                    throw new IOException("createENML move failed");
                } else if (errorCode.equals("EBUSY")) {
                    throw new IOException("createENML move failed EBUSY");
                } else if (errorCode.equals("ENOENT")) {
                    throw new IOException("createENML move failed ENOENT");
                }
            }
        } finally {
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
        }
    }




    protected synchronized void updateHashRecord(byte[] hash, ContentValues values) {
        // Matches this note's resource by hash compared as lower-case hex, in the linked or
        // personal table.
        String hashStr = EdamClients.toHexString(hash);
        if (isLinked()) {
            this.account.getResolver().update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{this.note.getGuid(), hashStr});
            return;
        }
        this.account.getResolver().update(ProviderContract.ResourcesUris.RESOURCES_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{this.note.getGuid(), hashStr});
    }

    protected PathResult validateAndRepairEnml(String path) {
        // Returns the input path when it is null, missing, a directory or valid. Invalid content
        // with repair switched off is flagged and marked needsRepair. Otherwise it is repaired
        // into a temp file, whose path is returned when valid, or flagged with the original path.
        // Errors are logged, never thrown.
        PathResult result = new PathResult();
        result.path = path;
        if (path != null) {
            try {
                File origFile = new File(path);
                if (!origFile.exists() || origFile.isDirectory()) {
                    return result;
                }
                boolean repairEnabled = true;
                if (!Evernote.isBillingEnabled()) {
                    // test preferences may alter the enml and may switch the repair off
                    boolean repairAfterTransmitEnabled = AppPreferences.TestPreferences.corruptRepairEditNote.value();
                    // Only corruptEditNote set without corruptRepairEditNote switches repair off.
                    // When neither is set, repair stays on without the in-place repair call.
                    if (AppPreferences.TestPreferences.corruptEditNote.value() || repairAfterTransmitEnabled) {
                        EnmlRepairer.repair(path);
                    } else {
                        repairAfterTransmitEnabled = true;
                    }
                    repairEnabled = repairAfterTransmitEnabled;
                }
                if (EnmlRepairer.isValid(origFile, false)) {
                    return result;
                }
                log.debug("enml is not valid:" + path, (Throwable) null);
                if (!repairEnabled) {
                    log.error("enml don't repair pref set", (Throwable) null);
                    try {
                        MetaInfo metaInfo3 = this.note;
                        // Combines flags 1 and 2 into the note state mask and tells the auto saver
                        // enml_val_err.
                        metaInfo3.setNoteStateMask(SpaceRoleFlags.combineFlags(metaInfo3.getNoteStateMask(), 1, 2));
                        this.autoSaver.setAttributes("enml_val_err", this.note.getGuid(), this.dirty);
                    } catch (Throwable t5) {
                        log.error(t5, (Throwable) null);
                    }
                    result.needsRepair = true;
                    return result;
                }
                File repairFile = null;
                FileInputStream fis = null;
                FileOutputStream os = null;
                try {
                    fis = new FileInputStream(path);
                    repairFile = DisplayUtils.getTempFile("temp_" + Evernote.randomUuid() + "_repair.enml", false);
                    os = new FileOutputStream(repairFile);
                    BufferedOutputStream bufferedOut = new BufferedOutputStream(os, 8192);
                    EnmlRepairer.repairStream(new BufferedInputStream(fis, 8192), bufferedOut, EnmlRepairer.defaultOptions());
                    fis.close();
                    fis = null;
                    bufferedOut.flush();
                    os.getFD().sync();
                    os.close();
                    os = null;
                    if (EnmlRepairer.isValid(repairFile, true)) {
                        result.path = repairFile.getAbsolutePath();
                        // the repaired file replaces the source, so it is not deleted
                        repairFile = null;
                    } else {
                        log.error("enml validation failed after repair", (Throwable) null);
                        try {
                            MetaInfo metaInfo = this.note;
                            metaInfo.setNoteStateMask(SpaceRoleFlags.combineFlags(metaInfo.getNoteStateMask(), 1, 2));
                            this.autoSaver.setAttributes("enml_val_err", this.note.getGuid(), this.dirty);
                            result.needsRepair = true;
                        } catch (Throwable t) {
                            log.error(t, (Throwable) null);
                        }
                    }
                } catch (Throwable e) {
                    log.error("enml validation failed", e);
                    try {
                        MetaInfo metaInfo2 = this.note;
                        metaInfo2.setNoteStateMask(SpaceRoleFlags.combineFlags(metaInfo2.getNoteStateMask(), 1, 2));
                        this.autoSaver.setAttributes("enml_val_err", this.note.getGuid(), this.dirty);
                        result.needsRepair = true;
                    } catch (Throwable e1) {
                        log.error(e1, (Throwable) null);
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Throwable e2) {
                            log.error(e2, (Throwable) null);
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable e3) {
                            log.error(e3, (Throwable) null);
                        }
                    }
                    // The temp copy is deleted unless it became the result.
                    try {
                        if (repairFile != null && repairFile.exists()) {
                            repairFile.delete();
                        }
                    } catch (Throwable e4) {
                        log.error(e4, (Throwable) null);
                    }
                }
            } catch (Throwable t6) {
                log.error("validateAndRepairEnml", t6);
            }
        }
        return result;
    }

    public void requestSync() throws IOException {
        // Requests a discard. With holds outstanding it is parked as 4; otherwise the listener is
        // told and message 4 is posted.
        synchronized (this.lock) {
            if (this.holdCount > 0) {
                this.pendingAction = 4;
            } else {
                DraftListener draftListener = this.listener;
                if (draftListener != null) {
                    draftListener.onDraftReady(this);
                }
                this.workerThread.handler.sendEmptyMessage(4);
            }
        }
    }

    protected void discard2(Context context) throws Exception {
        // Ends the draft without upload. An initialised draft goes through finish without sync,
        // while an uninitialised one only removes temp files and is marked exited. The draft is
        // always unregistered and the looper quits.
        log.debug("discard()::mbIsExited=" + this.exited, (Throwable) null);
        String lockedGuid = this.note.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            if (!this.exited) {
                if (this.initialized) {
                    finish(context, false, null);
                } else {
                    deleteTempFiles2();
                    EditSessionManager.getInstance().removeDraft(lockedGuid);
                    this.exited = true;
                }
            }
        } catch (Exception e4) {
            log.error("discardInternal()::error=" + e4.toString(), e4);
            CrashReporter.reportException(e4);
        } finally {
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
            EditSessionManager.getInstance().removeDraft(lockedGuid);
            try {
                this.workerThread.handler.getLooper().quit();
            } catch (Exception e6) {
                log.error("discard::lopper exit crashed" + e6.toString(), (Throwable) e6);
            }
        }
    }

    public void requestSave() throws Exception {
        // Requests finish with upload (message 3). With holds outstanding it is parked as 3.
        synchronized (this.lock) {
            if (this.holdCount > 0) {
                this.pendingAction = 3;
            } else {
                DraftListener draftListener = this.listener;
                if (draftListener != null) {
                    draftListener.onDraftReady(this);
                }
                this.workerThread.handler.sendEmptyMessage(3);
            }
        }
    }


    /**
     * Runs at most once. The order is thumbnail, temp files, cached HTML, the draft's content moved
     * to the note's content path, then an optional upload,
     * and exited is set only after all of them succeed. The finally block unregisters the draft
     * and quits the looper even on the early return or on failure.
     */
    protected void finish(Context context, boolean upload, SaveCallback callback) throws Exception {
        log.debug("doneInternal()::mbIsExited=" + this.exited + "++++++++++++++++++++++++", (Throwable) null);
        String lockedGuid = this.note.getGuid();
        this.note.getNotebookGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            if (this.exited) {
                return;
            }
            updateThumbnail(context);
            deleteTempFiles2();
            ProviderUtils.clearHtml(this.account, lockedGuid, isLinked());
            moveDraftContent();
            if (upload) {
                // Passes true as isSNote, while intermediate saves pass false.
                syncLockedNote(true, callback);
            }
            this.exited = true;
        } finally {
            EditSessionManager.getInstance().removeDraft(lockedGuid);
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
            try {
                this.workerThread.handler.getLooper().quit();
            } catch (Exception e2) {
                log.error("discard::lopper exit crashed" + e2.toString(), (Throwable) e2);
            }
        }
    }

    @Override
    public String toString() {
        // Labels map to fields: mDone shows dirty, mUSN usn, mbIsNewNote dirty2,
        // mbIsSimpleRichText isEnabled, mbIsInited initialized, mbIsExited exited and mDraftPath
        // draftPath.
        return "Draft{mDone=" + this.dirty + ", mMetaInfo=" + this.note + ", mUSN=" + this.usn + ", mbIsNewNote=" + this.dirty2 + ", mbIsSimpleRichText=" + this.isEnabled + ", mbIsInited=" + this.initialized + ", isLinked()=" + isLinked() + ", mbIsExited=" + this.exited + ", mDraftPath='" + this.draftPath + '\'' + '}';
    }

    public String takeSimpleRichText() throws IOException {
        // Hands out draftTitle once. It is loaded under the guid lock when absent and cleared
        // after reading, so the next call loads again. It throws unless the draft is simple rich
        // text.
        if (!isSimpleRichText()) {
            throw new IllegalArgumentException("This method must be used only for simple rich text");
        } else {
            if (this.draftTitle == null) {
                String lockedGuid = this.note.getGuid();
                try {
                    EditSessionManager.getInstance().lockEditing(lockedGuid);
                    prepareSimpleRichText();
                } finally {
                    EditSessionManager.getInstance().unlockEditing2(lockedGuid);
                }
            }
            String result = this.draftTitle;
            this.draftTitle = null;
            return result;
        }
    }

    public Reader openContentReader(boolean isEnmlCode, boolean isYDoc, boolean local) throws IOException {
        // Selects the source: the local or remote ydoc file in the ydoc directory, the draft's
        // content.enml, or the stored note content. It is wrapped in a buffered reader of 2048
        // characters using the platform charset.
        InputStream in;
        if (isYDoc) {
            in = new FileInputStream(new File(getYDocPath2(), local ? "local_content.ydoc" : "remote_content.ydoc"));
        } else if (isEnmlCode) {
            in = new FileInputStream(new File(getDraftPath2(), "content.enml"));
        } else {
            in = this.account.getNoteStorage().openContent(this.note.getGuid(), isLinked());
        }
        return new BufferedReader(new InputStreamReader(in), 2048);
    }

    public String getDraftPath2() throws IOException {
        // Makes sure the ydoc directory exists, then resolves the draft directory under the guid
        // lock the same way. The lock is released on both the normal and the throwing path.
        getYDocPath2();
        String lockedGuid = this.note.getGuid();
        try {
            log.debug("getDraftPath::abt to get lock", (Throwable) null);
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            if (this.draftPath == null || !new File(this.draftPath).exists()) {
                if (isActive) {
                    this.draftPath = this.account.getNoteStorage().resolvePath(lockedGuid, isLinked(), true);
                } else {
                    this.draftPath = AppComponents.file().resolveDraftDir(lockedGuid, true);
                }
                File dir = new File(this.draftPath);
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    CrashReporter.reportException(new Exception("getDraftPath() Draft directory was not created!"));
                    FileUtils2.logFileInfo(dir);
                }
            }
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
            log.debug("getDraftPath::release lock" + "::mDraftPath=" + this.draftPath, (Throwable) null);
            return this.draftPath;
        } catch (Throwable th) {
            EditSessionManager.getInstance().unlockEditing2(lockedGuid);
            log.debug("getDraftPath::release lock" + "::mDraftPath=" + this.draftPath, (Throwable) null);
            throw th;
        }
    }

    public Reader openReader(boolean isEncryptedPart) throws IOException {
        // true reads the draft's content.enml, and false reads the stored note content.
        return openContentReader(isEncryptedPart, false, false);
    }

    /**
     * Does nothing in this class. getResources, commitDraft, takeSimpleRichText and conflict
     * handling call it.
     */
    public void prepareSimpleRichText() throws IOException {
    }

    public Uri createThumbnail(Context context) throws IOException {
        return null;
    }}
