package com.evernote.note.composer.draft;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import flags.SpaceRoleFlags;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.edam.note.repair.EnmlRepairer;
import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.EqualsUtil;
import com.evernote.util.FileUtils2;

import save.SaveResult;

import note.editing.DraftSource;
import note.editing.EditSessionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Holds one note's editing state and its on-disk draft. Most steps that touch files take the edit
 * lock on the note guid first and release it in a finally block, so a failed step never leaves the
 * guid locked.
 */
public class Draft {

    public static class SaveRequest {
        SaveCallback callback;
        CountDownLatch latch;
    }

    public interface SaveCallback {
        void onComplete();
    }

    public interface DraftResultCallback extends SaveCallback {
        void onResult(@Nullable SaveResult result);

        void onSaveFailed();

        void onSaveFinished();

        void onBgSyncStarted(String guid);
    }

    public interface DraftListener {
        void onDraftReady(Draft draft);
    }

    static final class PathResult {
        String path;
        boolean needsRepair;
    }

    public abstract static class SaveCallbackExtended implements DraftResultCallback {
        protected Context context;
        protected String noteGuid;

        public SaveCallbackExtended(Context context, String noteGuid) {
            this.context = context;
            this.noteGuid = noteGuid;
        }

        /**
         * Registers a receiver that stays registered until this note is uploaded or until any sync
         * cancel, done or error broadcast arrives. Uploads of other notes leave it in place.
         */
        @Override
        public void onBgSyncStarted(String noteGuid) {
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
                        if (EqualsUtil.areEqual(SaveCallbackExtended.this.noteGuid, intent.getStringExtra("guid"))
                                || EqualsUtil.areEqual(SaveCallbackExtended.this.noteGuid, intent.getStringExtra("old_guid"))) {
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

    protected static final Logger2 log;

    protected boolean dirty;
    protected final Object lock;
    protected List<DraftResource> resources = null;

    @NonNull
    protected List<String> pendingGuids = new ArrayList<>();


    @NonNull
    protected MetaInfo note;

    protected int usn;
    protected boolean dirty2;
    protected boolean dirty3;
    protected boolean dirty4;
    protected boolean initialized;
    protected boolean isEnabled;
    protected boolean exited;
    protected boolean isActive;


    protected BaseAccount account;
    protected final Context context;

    protected DraftListener listener;

    protected int pendingAction;
    protected int holdCount;

    protected String draftPath;
    protected String contentFilePath;

    private DraftHandlerThread workerThread;

    protected DraftSource autoSaver;
    protected String draftTitle;

    protected String lastGuid2;
    private String lastGuid3;

    /**
     * Applies a server-side update only if prevGuid is still this draft's guid. Otherwise it just
     * logs. Exceptions are logged here and not rethrown, and the original guid's lock is always
     * released.
     */
    public void updateNote3(int usn, String prevGuid, String newGuid) throws IOException {
        log.debug("updateNote()::mbIsExited=" + this.exited + "::mMetaInfo.guid=" + this.note.getGuid() + "::old noteGuid=" + prevGuid + "::newNoteGuid noteGuid=" + newGuid + "::new usn=" + usn + "::current usn=" + this.usn, (Throwable) null);
        String lockedGuid = this.note.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            if (!exited) {
                if (prevGuid.equals(this.note.getGuid())) {
                    this.usn = usn;
                    // When the guid changes, the new guid is locked too. Both guids stay locked
                    // while the session key and draft directory move, so no other editor can open
                    // either one in between.
                    if (!this.note.getGuid().equals(newGuid)) {
                        try {
                            EditSessionManager.getInstance().lockEditing(newGuid);
                            this.note.setGuid2(newGuid);
                            EditSessionManager.getInstance().rekeyDraft(prevGuid, newGuid);
                            Objects.requireNonNull(this.account);
                            moveDraftDirectory(prevGuid, newGuid);
                            reset();
                            // An inactive draft's content path was derived from the old guid, so
                            // it is cleared and resolved again under the new guid.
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

    /**
     * Moves the ENML at sourceUri into newContentPath, falling back to a stream copy. For
     * non-linked notes the source is validated first and may be replaced by a repaired copy.
     */
    protected void createEnml(Uri sourceUri, String newContentPath, boolean linkedNote) throws IOException {
        log.debug("createENML()::sourceENML=" + sourceUri + "::newContentPath=" + newContentPath, (Throwable) null);
        String lockedGuid = this.note.getGuid();
        try {
            EditSessionManager.getInstance().lockEditing(lockedGuid);
            try {
                String sourcePath = sourceUri.getPath();
                if (!linkedNote) {
                    PathResult validateResult = validateAndRepairEnml(sourcePath);
                    // A different path means a repaired temp file was produced. The unrepaired
                    // source is deleted and the repaired one is moved instead.
                    if (!TextUtils.equals(sourcePath, validateResult.path)) {
                        File enmlFile = new File(sourcePath);
                        if (enmlFile.exists()) {
                            enmlFile.delete();
                        }
                        sourceUri = Uri.fromFile(new File(validateResult.path));
                    }
                    // When the content still needs repair, the existing content is kept as
                    // ".prev". When it is valid, any older ".prev" is deleted so a stale backup is
                    // not left behind.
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
            boolean copied = false;
            boolean copyFinished;
            String errorCode;
            try {
                copyFinished = FileUtils2.moveFile(new File(sourceUri.getPath()), new File(newContentPath));
                errorCode = null;
            } catch (IOException e) {
                log.error("move file failed with exception", e);
                errorCode = errorCode(e);
                copyFinished = false;
            }
            if (!copyFinished) {
                try {
                    long bytesCopied = FileUtils2.copyToFile(this.context.getContentResolver().openInputStream(sourceUri), new File(newContentPath));
                    // A copy counts as done only if at least one byte was written. An empty source
                    // is treated as a failure, just like an exception.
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
                // The failure message is picked in this order: web clip path, ENEX path, no error
                // code, EBUSY, ENOENT.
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
        // The stored hash is compared as lower-case hex, so the case of the hex string does not
        // matter.
        String hashStr = EdamClients.toHexString(hash);
        if (isLinked()) {
            this.account.getResolver().update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{this.note.getGuid(), hashStr});
            return;
        }
        this.account.getResolver().update(ProviderContract.ResourcesUris.RESOURCES_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{this.note.getGuid(), hashStr});
    }

    /**
     * Returns the path to use for the content. It is the input path unless a repaired temp file
     * was written and passed validation. needsRepair is set when the content is invalid and could
     * not be repaired.
     */
    protected PathResult validateAndRepairEnml(String path) {
        PathResult result = new PathResult();
        result.path = path;
        if (path != null) {
            try {
                File origFile = new File(path);
                // A missing file or a directory is returned unchanged with needsRepair false.
                if (!origFile.exists() || origFile.isDirectory()) {
                    return result;
                }
                boolean repairEnabled = true;
                // Test preferences apply only when billing is disabled. corruptEditNote or
                // corruptRepairEditNote run a repair on the file in place before validation.
                // Repair stays enabled when neither is set; otherwise it follows
                // corruptRepairEditNote.
                if (!Evernote.isBillingEnabled()) {
                    // test preferences may alter the enml and may switch the repair off
                    boolean repairAfterTransmitEnabled = AppPreferences.TestPreferences.corruptRepairEditNote.value();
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
                // With repair disabled, the note is flagged and a validation-error attribute is
                // recorded, and the invalid file is kept.
                if (!repairEnabled) {
                    log.error("enml don't repair pref set", (Throwable) null);
                    try {
                        MetaInfo metaInfo3 = this.note;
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
                    // Flushing and syncing before close makes sure the repaired bytes are on disk
                    // before the file is validated and moved.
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
                    // The finally block deletes the temp file unless repairFile was cleared above
                    // after a valid repair.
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

    /**
     * While holdCount is above zero the sync is only recorded in pendingAction. A later
     * requestSave or requestSync overwrites it, so only the last deferred action survives.
     */
    public void requestSync() throws IOException {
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

    /**
     * If the draft was initialized, this goes through finish without uploading. Otherwise only the
     * temp files are removed. Either way the draft is unregistered and the worker looper is quit,
     * even after an exception, so the Draft cannot be used afterwards.
     */
    protected void discard2(Context context) throws Exception {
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
     * Runs at most once. The order is thumbnail, temp files, cached HTML, then an optional upload,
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
            if (upload) {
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
        return "Draft{mDone=" + this.dirty + ", mMetaInfo=" + this.note + ", mUSN=" + this.usn + ", mbIsNewNote=" + this.dirty2 + ", mbIsSimpleRichText=" + this.isEnabled + ", mbIsInited=" + this.initialized + ", isLinked()=" + isLinked() + ", mbIsExited=" + this.exited + ", mDraftPath='" + this.draftPath + '\'' + '}';
    }

    /**
     * One-shot: the prepared text is handed out once and cleared, so a second call prepares it
     * again. Throws for drafts that are not simple rich text.
     */
    public String takeSimpleRichText() throws IOException {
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
        InputStream in;
        // The YDoc flag takes priority over the ENML flag. With neither set, the content comes
        // from note storage, not from the draft directory.
        if (isYDoc) {
            in = new FileInputStream(new File(getYDocPath2(), local ? "local_content.ydoc" : "remote_content.ydoc"));
        } else if (isEnmlCode) {
            in = new FileInputStream(new File(getDraftPath2(), "content.enml"));
        } else {
            in = this.account.getNoteStorage().openContent(this.note.getGuid(), isLinked());
        }
        // The stream is decoded with the platform default charset.
        return new BufferedReader(new InputStreamReader(in), 2048);
    }

    /**
     * Resolves the draft directory again when it is unset or was removed from disk. Active drafts
     * use note storage and others use the draft directory. A directory that could not be created
     * is reported but its path is still returned.
     */
    public String getDraftPath2() throws IOException {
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

    /**
     * isEncryptedPart is passed on as the ENML flag, so true reads the draft's content.enml.
     */
    public Reader openReader(boolean isEncryptedPart) throws IOException {
        return openContentReader(isEncryptedPart, false, false);
    }

    public void prepareSimpleRichText() throws IOException {
    }

    public Uri createThumbnail(Context context) throws IOException {
        return null;
    }


}
