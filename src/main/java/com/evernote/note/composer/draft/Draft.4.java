package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.evernote.android.edam.HexUtils;
import com.evernote.client.BaseAccount;
import com.evernote.client.NoteSyncHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;
import com.evernote.util.ContentUriFiles;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.MimeUtils;
import note.editing.DraftSource;
import note.editing.EditSessionManager;
import ink.InkSignature;
import intents.ActivityIntents;
import logging.Logger2;
import app.auth.Note;
import util.ApiHelpers;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Draft {

    protected static final Logger2 log;

    public static class SaveRequest {
        SaveCallback callback;
        CountDownLatch latch;
    }

    public interface SaveCallback {
        void onComplete();
    }

    protected final Context context;

    @NonNull
    protected MetaInfo note;

    protected BaseAccount account;

    protected DraftSource autoSaver;

    private String cachedValue;

    protected String lastGuid;

    @NonNull
    protected List<String> pendingGuids = new ArrayList<String>();

    protected final Object lock;

    protected int holdCount;

    protected int pendingAction;

    protected boolean deferred;

    protected boolean dirty;

    protected boolean isEnabled;

    // the draft has been initialized
    protected boolean initialized;

    protected boolean isActive;

    protected boolean forceSave;

    protected boolean dirty2;

    protected boolean dirty3; // set when a resource is added or removed

    protected int usn; // update sequence number of the note

    protected String draftPath;

    private boolean checkPaywall;

    protected boolean exited;

    private DraftWorkerThread workerThread;

    protected String contentFilePath;

    /**
     * Returns the draft directory path, creating it when no path is cached or the cached directory
     * no longer exists on disk. The check and creation run under the note's edit lock so two
     * callers cannot pick different directories.
     */
    public String getYDocPath2() throws IOException {
        String noteGuid = note.getGuid();

          try {

              log.debug("getYDocPath::abt to get lock", null);
            EditSessionManager.getInstance().lockEditing(noteGuid);


            if ((lastGuid == null) || !new File(lastGuid).exists()) {
                // Active drafts take their directory from the account's file layout, which also
                // depends on isNewNote(). Otherwise the app-wide draft directory is used.
                if (isActive) {
                    lastGuid = account.files().draftDirectoryFor(noteGuid, isNewNote(), true);
                } else {

                    lastGuid = AppComponents.file().getDraftDirectory(noteGuid, true);
                }

                File draftDir = new File(lastGuid);
                draftDir.mkdirs();

                // A failed mkdirs is only reported and logged. The path is still cached and
                // returned, so callers must cope with a directory that does not exist.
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
        synchronized (lock) {
            holdCount++;
            log.debug("hold(): " + holdCount, null);
        }
    }


    /**
     * Checking the initialized flag under the edit lock means concurrent calls register the draft
     * with EditSessionManager only once.
     */
    protected void initDraft() throws Exception {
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


    /**
     * Runs only when checkPaywall is set. A null service level from the account leaves the note's
     * current level unchanged.
     */
    protected void refreshSyncState() {
        if (checkPaywall) {
            if (account == null || note == null) {
                return;
            }

            if (!NullSafeStrings.isEmptyText(note.getGuid())) {
                Integer state = account.notes().getServiceLevel(note.getGuid(), isNewNote());
                if (state != null) {
                    note.setHighestServiceLevel(state);
                }
            }
        }
    }


    public boolean isNewNote() {
        return note.isLinked();
    }

    public boolean isOffline() {
        return isEnabled || ActivityIntents.isEnabled();
    }

    protected final int getSaveMode() {
        // Mode 1 while dirty2 is set, otherwise 2.
        return dirty2 ? 1 : 2;
    }

    /**
     * Resetting and rebuilding the rich text must happen before the autosaver writes, so the save
     * sees the prepared content.
     */
    public void commitDraft() throws IOException {
        reset();
        prepareSimpleRichText();
        autoSaver.save();
    }

    /**
     * Inform the autosaver that a note change has been detected
     */
    public int notifyNoteConflict2(Context c, Note obj) throws IOException {
        log.debug("notifyNoteConflict()::mbIsExited=" + exited
                + "::mMetaInfo.guid=" + note.getGuid(), null);
        String noteGuid = obj.getGuid();
        int result = 1;

        try {
            // The lock is keyed by the incoming note's guid, which is the same as ours whenever
            // the method goes past the guid check.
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
                if (NoteSyncHelper.contentHashMatches(obj, note.getContentHash(), note.getContentLength()) &&
                        obj.getNotebookGuid().equals(note.getNotebookGuid())) {
                    // the content didn't change

                    log.debug("notifyNoteConflict()::just the meta is changed; dont bother the user", null);
                    usn = obj.getUpdateSequenceNum();
                    note.setTitle2(obj.getTitle());
                    autoSaver.bindMetadata(note);
                    return 2;
                } else {
                    result = autoSaver.getSyncPriority(obj);
                }

                log.debug("notifyNoteConflict()::result=" + ApiHelpers.getSyncConflictName(result), null);

                // Result 4 discards the draft. Result 2 moves the draft to a copied note with a
                // new guid. The guid is rekeyed in EditSessionManager before the field changes, so
                // lookups by either guid stay consistent. usn becomes 0 because the copy has never
                // been synced.
                if (result == 4) {
                    discard2(c);
                } else if (result == 2) {
                    String trashFolder = isNewNote() ? account.notes().findNotebookGuid(note.getGuid()) : null;
                    String guid = NoteDraft.copyDraftToNewNote(c, account, this.note.getGuid(), trashFolder,
                            isNewNote());
                    EditSessionManager.getInstance().rekeyDraft(this.note.getGuid(), guid);
                    note.setGuid2(guid);
                    reset();
                    contentFilePath = null;
                    prepareSimpleRichText();
                    usn = 0;
                    autoSaver.bindMetadata(note);
                }

                return result;
            }
        } catch (Exception e) {
            log.error("notifyNoteConflict()::error=" + e.toString(), e);
            return 1;
        } finally {
            try {
                // result is only assigned from getSyncPriority, so every early return leaves it at
                // 1 and still resets the autosaver when the note is open. Only result 6 skips the
                // reset.
                if (account.openNotes().contains(noteGuid) &&
                        result != 6) {
                    autoSaver.reset();
                }
            } catch (Throwable e2) {
                log.error(e2, null);
            }

            EditSessionManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    /**
     * Every release2 pairs with a hold2. An unmatched release is reported and the count is clamped
     * to 0 instead of going negative.
     */
    public void release2() {
        synchronized (lock) {
            if (holdCount <= 0) {
                CrashReporter.reportRuntimeException(new IllegalStateException("release called when number of holders was zero or less."));
                holdCount = 0;
                return;
            }

            holdCount--;
            log.debug("release(): " + holdCount, null);

            // -1 means no pending action. A save (3) or sync (4) deferred while holders existed
            // runs when the last holder releases.
            if (holdCount <= 0 && pendingAction != -1) {
                switch (pendingAction) {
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


    /**
     * Resources are matched by note guid and a case-insensitive hex form of their hash, both in
     * the database and in the "<hash>.dat" file name. A null uri throws before anything is
     * deleted.
     */
    public synchronized ContentValues removeResource2(
            DraftResource res, boolean deleteRecord, boolean autoRestore)
            throws Exception {
        log.debug("removeResource()::" + res.uri, null);

        ContentValues ourValues = null;
        // ourValues is only non-null with autoRestore. It then receives the non-null location,
        // camera, filename and timestamp columns of the first matching row, and stays empty when
        // no row matches.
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
        // Path segment 1 of the uri is the key used to delete the thumbnail afterwards.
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

        // The data file is deleted and dirty3 is set whether or not a database record was removed.
        File file = new File(draftPath + "/" + hash + ".dat");
        file.delete();
        dirty3 = true;

        log.debug("removeResource()::removing took" + (System.currentTimeMillis() - now) + "ms", null);

        ProviderUtils.deleteThumbnail(uriPos, isNewNote(), account);

        return ourValues;
    }

    /**
     * Only a null uri is thrown to the caller. Every failure inside the try, including a failed or
     * empty copy, is caught and logged, and the method returns normally.
     */
    protected synchronized void addResource2(Context context, DraftResource res, boolean isSynchronousCreation) throws Exception {
        log.debug("addResource()::" + res.uri + "::" + res.mMime, null);

        long now = System.currentTimeMillis();

        if (res.uri != null) {
            if (TextUtils.isEmpty(res.mMime)) {
                res.mMime = MimeUtils.getMimeType(res.uri, context);
            }

            ContentResolver resolver = context.getContentResolver();
            try {
                byte[] hash = res.mResourceHash;
                // A precomputed hash is reused. Otherwise the hash is derived from the uri
                // content.
                if (hash == null) {
                    hash = ContentUriFiles.computeHash(note.getGuid(), context, res.uri);
                }

                long size = 0;
                // A resource whose hash the draft already has is not copied or inserted again. Its
                // hash is still stored on res further down.
                if (!hasResourceWithHash(hash)) {
                    res.mResourceHash = hash;
                    String hex = HexUtils.bytesToHex(hash);
                    File dst = new File(draftPath + "/" + hex + ".dat");

                    size = FileUtils2.copyStreamToFile(resolver.openInputStream(res.uri), dst);
                    // -1 means the copy failed and 0 means an empty source. Both abort before the
                    // ink signature and the database insert.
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

                    // mGuid is filled only for synchronous creation. Otherwise no database row is
                    // created here.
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
            }
        } else {
            throw new IllegalArgumentException("uri is null");
        }
    }

    public void save2(boolean isFinishing, boolean isRealSave, SaveCallback callback, boolean pSaveContentOnly) {
        SaveRequest saveRequest = new SaveRequest();
        saveRequest.callback = callback;

        synchronized (lock) {
            // Finishing while holders remain is deferred as pending action 3, and an intermediate
            // save is sent now. The final save then runs from release2 once the hold count reaches
            // 0.
            if (isFinishing && holdCount > 0) {
                pendingAction = 3;
                isFinishing = false;
            }

            if (pSaveContentOnly) {
                log.debug("save(): MSG_SAVE_CONTENT_ONLY", null);
                // Content-only saves use message 7 when finishing and 6 otherwise. No SaveRequest
                // is attached, so the callback is not passed on.
                Message message = workerThread.handler.obtainMessage(isFinishing ? 7 : 6);
                workerThread.handler.sendMessage(message);
            } else {
                if (!isFinishing) {
                    log.debug("save(): MSG_SAVE_INTERMEDIATE", null);
                    Message message = workerThread.handler.obtainMessage(1);
                    // arg1 carries isRealSave as 1 or 0 for the intermediate save.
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
        save2(true, true, null, false);
    }

    public void commit(Context context, boolean isRealSave) throws Exception {
        performSave(context, true, isRealSave);
    }

    public void saveAndAwait(Context context, boolean isRealSave, long timeout) throws Exception {
        // On the worker thread the save runs inline, because waiting on the latch there would
        // block the thread that has to count it down.
        if (Thread.currentThread().getId() == workerThread.getId()) {
            performSave(context, true, isRealSave);
        } else {
            Message msg = workerThread.handler.obtainMessage(isRealSave ? 2 : 5);
            CountDownLatch latch = new CountDownLatch(1);
            SaveRequest req = new SaveRequest();
            req.latch = latch;
            msg.obj = req;
            workerThread.handler.sendMessage(msg);

            // A timeout of 0 or less waits without limit. The timed wait's result is ignored, so
            // after the timeout the method returns even if the save has not finished.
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

}
