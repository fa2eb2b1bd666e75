package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.note.Reminder;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidLocks;
import com.obnevio.evertask.R;
import app.broadcast.ContextDeviceKt;
import content.ContentClass;
import contentclass.ContentClassAppHelper;
import app.data.ProviderWriteHelper;
import note.editing.DraftSource;
import note.editing.EditSessionManager;
import errors.ReportedException;
import flags.SpaceRoleFlags;
import logging.Logger2;
import noteresources.NoteResourceUtil;
import notification.NoteNotificationBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Draft {

    protected static final Logger2 log;
    protected final Context context;
    protected BaseAccount account;
    protected boolean dirty;
    protected boolean isActive;
    protected boolean forceSave;
    @NonNull
    protected MetaInfo note;

    protected DraftListener listener;

    protected int holdCount;
    protected int usn;
    protected int pendingAction;

    protected boolean created;
    protected boolean initialized;

    protected DraftSource autoSaver;

    protected boolean exited;
    protected boolean deferred;

    protected boolean dirty2;
    protected boolean dirty3;
    protected String lastGuid2;

    private DraftHandlerThread workerThread;
    protected List<DraftResource> resources = null;

    // tags last passed to the tag update, used to sync the difference
    @NonNull
    protected List<String> pendingGuids = new ArrayList<>();

    public interface SaveCallback {
        void onComplete();
    }

    protected void saveIntermediate3(final Context context, final boolean done, final boolean syncLockedNote, boolean useFieldResources, final SaveCallback callback) throws Exception {
        log.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + exited);

        // dirty takes the value of done before any check, so it is set even when the save returns
        // early.
        dirty = done;
        String savedGuid = note.getGuid();
        String guid = null;
        String savedNbGuid = null;
        // set when the save stops early; passed on to the auto saver
        String exitMessage = null;
        int noteSyncStatus = 0;
        int status = 0;
        try {
            if (autoSaver != null) {
                if (!autoSaver.canSave()) {
                    log.debug("saveIntermediateInternal()::Client said do not proceed");
                }
            } else {
                throw new IllegalArgumentException("auto save interface needs to be implemented");
            }

            // The note guid is locked here and released in finally. Any return or exception after
            // this point still unlocks it.
            EditSessionManager.getInstance().lockNote(savedGuid);
            log.debug("Draft.saveIntermediateInternal() entered!");
            // Pending worker messages of type 1 are dropped so a queued save does not run again
            // after this one.
            workerThread.handler.removeMessages(1);

            // Once the draft has exited, nothing more is written. noteSyncStatus 4 is still
            // reported from finally.
            if (exited) {
                exitMessage = "already exited";
                noteSyncStatus = 4;
                return;
            }

            // The first final save on an inactive draft activates it and resets state before
            // content is read.
            if (!isActive && done) {
                isActive = true;
                reset();
            }

            boolean bContentChanged = autoSaver.isContentChanged();
            log.debug("isContentChanged? " + bContentChanged);
            // The old storage size and adjustment are captured before fillMetaInfo overwrites the
            // note. They are needed later to compute deltas. For example, with oldStorage 1000,
            // oldAdj 200 and a new size of 1500, the adjustment becomes 1500 - (1000 - 200) = 700,
            // and the notebook grows by 1500 - 1000 = 500.
            long oldStorage = note.getStorageSize();
            long oldAdj = note.getStorageAdjustment();
            autoSaver.fillMetaInfo(note);

            // strip control characters from the content class app data
            final String contentClassAppData =
                    note.getAppData(ContentClass.APP_DATA_KEY.toString());
            if (contentClassAppData != null) {
                String strippedContentClassAppData =
                        note.getAppData(ContentClass.APP_DATA_KEY.toString()).replaceAll("\\p{Cc}", "");

                note.setAppData(ContentClass.APP_DATA_KEY.toString(),
                        strippedContentClassAppData);
            }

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
                                    // Title repair applies only to INVALID_LENGTH. An empty title
                                    // is replaced with the untitled string; otherwise the title is
                                    // cut to its first 255 characters.
                                    title = title.substring(0, 255);
                                }
                            }
                            note.setTitle(title);
                        }
                    }
                }


                if (mie.getAppDataErrors() != null) {

                    for (Map.Entry<String, MetaInfoValidationException.ValidationErrorCode> errorCodeMapEntry :
                            mie.getAppDataErrors().entrySet()) {

                        // A bad app data key cannot be repaired, so the save stops here with sync
                        // status 2. Bad values are repaired instead: control characters are
                        // stripped, or the value is cut to 4092 characters.
                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.INVALID_LENGTH
                                || errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.REGEX_MISMATCH) {
                            exitMessage = "app data key has invalid length or has invalid chars";
                            noteSyncStatus = 2;
                            return;
                        }

                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.APP_DATA_REGEX_MISMATCH) {
                            String strippedAppData = note.getAppData(errorCodeMapEntry.getKey()).replaceAll("\\p{Cc}", "");
                            note.setAppData(errorCodeMapEntry.getKey(), strippedAppData);
                        }

                        if (errorCodeMapEntry.getValue() == MetaInfoValidationException.ValidationErrorCode.INVALID_APP_DATA_LENGTH) {
                            String truncatedAppData = note.getAppData(errorCodeMapEntry.getKey()).substring(0, 4092);
                            note.setAppData(errorCodeMapEntry.getKey(), truncatedAppData);
                        }
                    }

                }
                // invalid fields were fixed
                noteSyncStatus = 2;
            }

            BaseAccount noteAccount = note.getAccount();
            // Detect cross account/notebook moving case.
            if (!note.isMoving()) {
                savedNbGuid = note.getNotebookGuid();
                UpdateGuidLocks.getInstance().lock(savedNbGuid);
                note.setNotebook(UpdateGuidLocks.getInstance().resolveGuid(noteAccount, savedNbGuid), note.isLinked());
            } else {
                savedNbGuid = note.getTargetNotebookGuid();
                UpdateGuidLocks.getInstance().lock(savedNbGuid);
                note.setTargetNotebook(UpdateGuidLocks.getInstance().resolveGuid(noteAccount, savedNbGuid),
                        note.isTargetNotebookLinked());
            }

            if (note.isMoving()) {
                log.debug("We're moving the note to a different notebook / acct.");

                // A note that was never created has nothing to move from, so the target becomes
                // the source and the save turns into an insert. Once created, the source is kept
                // so the later move knows its origin.
                if (!created) {
                    // the note should be inserted new to the destination.
                    log.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    note.moveTargetToSource();
                    this.account = noteAccount;
                    this.reset();
                } else {
                    // We have set the sb information, but we still need to keep the old notebook guid information,
                    // so that we know _who_ we are moving FROM when we do a move operation later.
                    log.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            long started = System.currentTimeMillis();
            initDraft();
            updateServiceLevel2();

            List<String> tags = autoSaver.getTags();
            // Draft notes skip the tag update entirely.
            if (note.isDraftNote()) {
                tags = null;
            }

            List<DraftResource> resources2 = autoSaver.getResources();

            long size = -1;
            int numResources;

            // When the auto saver supplies resources, numResources stays 0. Otherwise the count
            // comes from the field list, and with useFieldResources that list is also the one
            // written.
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

            if (tags != null) {
                String notebook = null;
                if (note.getTargetNotebookGuid() != null) {
                    if (note.isTargetNotebookLinked()) {
                        notebook = note.getTargetNotebookGuid();
                    }
                } else {
                    if (isNewNote()) {
                        notebook = note.getNotebookGuid();
                    }
                }
                // pendingGuids holds the tags sent last time. The update receives both the old and
                // new lists, and the new list then becomes the baseline for the next save.
                EvernoteService.updateNoteTags2(noteAccount, savedGuid, notebook, pendingGuids, tags);
                pendingGuids = tags;
            }

            if (bContentChanged) {
                boolean simplify = NoteResourceUtil.shouldSimplify(note.getContentClass());
                String content = writeEnmlContent(context, useFieldResources, numResources, resources2, simplify);
                byte[] contentBytes = (byte[]) FileUtils2.encode(content).getValue();
                long len = FileUtils2.byteLength(content);

                // When lastGuid2 is set and the note does not exist yet, bits 108 are cleared from
                // the role flags.
                if (!TextUtils.isEmpty(lastGuid2)) {
                    if (!noteAccount.getNoteHelper().exists(savedGuid)) {
                        note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 0, 108));
                    }
                }

                // 5242880 bytes is 5 MiB. The size flag is cleared once content is at or under it.
                // It is set, with a notification, only on the transition to over.
                if (SpaceRoleFlags.isSizeLimitExceeded(note.getRoleFlags())) {
                    if (len <= 5242880L) {
                        note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 0, 16));
                    }
                } else {
                    if (len > 5242880L) {
                        note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 16, 0));
                        NotificationUtil.notifyLimitExceeded(account, this.context, note.getTitle(), savedGuid, isNewNote() ? note.getNotebookGuid() : null);
                    }
                }

                size = account.getNoteHelper().computeStorageSize(len, resources);
                if (SpaceRoleFlags.isStorageLimitExceeded(note.getRoleFlags()) && size < noteAccount.getInfo().getStorageThreshold()) {
                    note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 0, 4));
                }
                // Linked notes use a fixed resource limit of 1000. Other notes use the account's
                // per-note maximum. The notification fires only when the flag first turns on.
                if (resources.size() > (note.isLinked() ? 1000 : account.getInfo().getMaxResourcesPerNote())) {
                    if (!SpaceRoleFlags.isResourceLimitExceeded(note.getRoleFlags())) {
                        note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 32, 0));
                        NotificationUtil.notifyLimitExceeded(account, this.context, note.getTitle(), savedGuid, isNewNote() ? note.getNotebookGuid() : null);
                    }
                } else {
                    if (SpaceRoleFlags.isResourceLimitExceeded(note.getRoleFlags())) {
                        note.setRoleFlags(SpaceRoleFlags.apply(note.getRoleFlags(), 0, 32));
                    }
                }

                note.setContent(contentBytes);
                note.setContentLength(len);
                if (!isNewNote()) {
                    // A new note's storage size is left for the create path. Only updates adjust
                    // the notebook's storage total.
                    note.setStorageSize(size); // Only change storage size is this is only a update call! Not a create call!
                    note.setStorageAdjustment(size - (oldStorage - oldAdj));
                    noteAccount.getNotebookHelper().adjustStorageSize(note.getNotebookGuid(), size - oldStorage);
                }
            }

            boolean bNotebookChanged = false;
            String savedLastKnownNotebookGuid = null;
            // The stored notebook guid is compared with the note's current one to detect a
            // notebook change on an existing note. A null stored guid never counts as a change.
            if (created && !note.isMoving()) {
                if (note.isLinked()) {
                    savedLastKnownNotebookGuid = account.getNoteHelper().getLinkedNotebookGuid(savedGuid);
                } else {
                    savedLastKnownNotebookGuid = account.getNoteHelper().getNotebookGuid(savedGuid, false);
                }
                if (!note.getNotebookGuid().equals(savedLastKnownNotebookGuid) && savedLastKnownNotebookGuid != null) {
                    //the notebook changed.
                    bNotebookChanged = true;
                }
            }
            if (bContentChanged) {
                String prevClass = note.getContentClass().getClassName();
                // Public and read-only content classes keep their class. Other classes switch to
                // DEFERRED while deferred is set, and back to DEFAULT once it is not.
                if (!prevClass.startsWith(ContentClass.PUBLIC.getClassName()) && !TextUtils.equals(prevClass, ContentClass.READ_ONLY.getClassName())) {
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
            noteSaver.save(bContentChanged, created, forceSave, lastGuid2);
            // After the first successful save, later saves are updates.
            created = true;

            final Reminder r = note.getReminder();
            if (r.hasDueDate()) {
                NotificationUtil.scheduleReminder(account, savedGuid, note.isLinked() ? note.getNotebookGuid() : null, r.dueDate);
            }

            // After a move, savedGuid points to the new note and guid keeps the old one. A
            // non-null guid later drives the move broadcast (mode 4) and the thumbnail copy.
            if (note.isMoving()) {
                // the note was moved: go on with its new guid and keep the old one
                String movedGuid = readSimpleText();
                guid = savedGuid;
                savedGuid = movedGuid;
            } else {
                // Updates the NOTEBOOK table
                if (bNotebookChanged) {
                    NotebookUtil notebookUtil = account.getNotebookHelper();
                    if (!note.isLinked()) {
                        // When content did not change, size is still -1, so it is read from the
                        // stored note before moving storage between notebooks.
                        if (size == -1) {
                            size = account.getNoteHelper().getStorageSize(savedGuid);
                        }
                        notebookUtil.adjustNoteCount(savedLastKnownNotebookGuid, note.isLinked(), false, 1);
                        notebookUtil.adjustNoteCount(note.getNotebookGuid(), note.isLinked(), true, 1);
                        notebookUtil.adjustStorageSize(savedLastKnownNotebookGuid, -size);
                        notebookUtil.adjustStorageSize(note.getNotebookGuid(), size);
                    } else {
                        // Linked notes move their note counts between workspace guids and leave
                        // storage size untouched.
                        String currentWsGuid = account.getNotebookHelper().getWorkspaceGuid(note.getNotebookGuid());
                        notebookUtil.adjustNoteCount(account.getNotebookHelper().getWorkspaceGuid(savedLastKnownNotebookGuid), note.isLinked(), false, 1);
                        notebookUtil.adjustNoteCount(currentWsGuid, note.isLinked(), true, 1);
                    }
                }
            }

            String snippetStr = account.getNoteHelper().getSnippet(savedGuid, note.isLinked());
            if (snippetStr != null) {
                ContentValues v = new ContentValues();
                v.put("snippet", snippetStr);
                ProviderWriteHelper ph = account.getProviderWriter();
                // Update first. If no snippet row matched, a new row is inserted with usn 0.
                if (ph.update(ProviderContract.SnippetsUris.SNIPPETS_URI, v, "note_guid=?", new String[]{savedGuid}) == 0) {
                    v.put("note_guid", savedGuid);
                    v.put("usn", 0);
                    account.getProviderWriter().insert(ProviderContract.SnippetsUris.SNIPPETS_URI, v);
                }
            }

            // A content class with its own helper handles the save notification itself. Otherwise
            // a note broadcast is sent.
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
                ReminderUtil.refresh();
            }
            if (guid != null) {
                copyThumbnail(context, guid);
            }
            log.debug("saveIntermediate()::took" + (System.currentTimeMillis() - started) + "ms");

            // Only a final save exits the draft, and exit happens after all writes above.
            if (done) {
                this.exit(this.context, true, callback);
            }
        } catch (Exception e) {
            log.error("saveIntermediate()::error=", e);
            CrashReporter.report(new ReportedException(e));
            status = 9;
            ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_LONG);
        } finally {
            try {
                // The finally block runs on every exit path, including the early returns for an
                // exited draft and for bad app data keys, so the auto saver always learns the
                // outcome and exitMessage reaches it.
                autoSaver.onSaveFinished(exitMessage, savedGuid, done);
                AppIndexHelper.getInstance().update(account, savedGuid, note.isLinked());
                this.finish(callback);
            } catch (Exception e) {
                log.error("saveIntermediate()::exception while executing callback", e);
            }
            try {
                // Unlocking uses savedGuid, which has been swapped to the moved note's guid by
                // this point. The pre-move guid kept in guid is unlocked separately, so both sides
                // of a move are released.
                EditSessionManager.getInstance().unlockNote(savedGuid);
                if (guid != null) {
                    EditSessionManager.getInstance().unlockNote(guid);
                }
            } catch (Exception e) {
                log.error("saveIntermediate()::unable to unlock editing of note", e);
            }
            try {
                // savedNbGuid stays null if the save stopped before the notebook lock was taken.
                // Any error from that unlock is swallowed so the steps after it still run.
                UpdateGuidLocks.getInstance().unlock(savedNbGuid);
            } catch (Exception e) {
                //it's ok
            }
            ContentClassAppHelper helper = note.getContentClass().getAppHelper();
            // Sync status is reported only when it was set to something other than 0: either an
            // early stop or a validation repair. A caught exception sets status to 9, and that
            // value replaces noteSyncStatus in the report.
            if (helper != null && noteSyncStatus != 0) {
                helper.updateSyncStatus(savedGuid, note.getContentClass(), note.getAppData(note.getContentClass().getClassName()),
                        getSaveMode(), status == 0 ? noteSyncStatus : status);
            }
            // The locked-note sync runs only for intermediate saves. A final save (done) has
            // already gone through exit().
            if (!done && syncLockedNote) {
                syncLockedNote(false, callback);
            }
            log.debug("Draft.saveIntermediateInternal() exited!");
        }
    }

}
