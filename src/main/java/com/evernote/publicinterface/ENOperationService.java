/*
 * Runs note create, update and delete requests from other apps in the background. The service only
 * wraps each incoming intent in an exact job request, and ENOperationJob does the work when that
 * job runs. The job unwraps the intent or rebuilds it from persisted extras, checks the account,
 * then dispatches on the action string. Create and update go through draft objects whose
 * NoteSaveCallback shows a toast on failure and broadcasts the outcome locally. Failures become
 * numeric error codes and are sent to the caller's callback, with request type 1 for create, 2 for
 * update and 3 for delete.
 */
package com.evernote.publicinterface;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import content.ContentClass;
import contentclass.ContentClassAppHelper;

import app.velvitra.VelviTraNoteStore;

import app.share3.VelviTraNote;

import errors.NoteNotFoundException;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import logging.Logger2;
import app.space.NoteIntentData;
import quicksend.QuickSendCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rxschedulers.IoSchedulers;

import app.auth.Note;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Creates, updates and deletes notes in the background on behalf of third party apps.
 * The intent is handed over to {@link ENOperationJob}, which calls the proper function for the action specified.
 */
public class ENOperationService extends IntentService {
    /**
     * Shared by the service and the nested job, which is static and so has no service instance to
     * log through.
     */
    protected static final Logger2 LOG = new Logger2("ENOperationService", null);

    /**
     * Default empty constructor
     */
    public ENOperationService() {
        // The name passed to IntentService labels its worker thread.
        super("ENOperationService");
    }

    /**
     * Schedules a job that handles the intent passed in
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent schedules nothing, so no job ever sees it.
        if (intent != null) {
            Bundle extras = new Bundle();
            // The whole intent travels under the key "EXTRA_INTENT", which onRunJob reads back
            // first.
            extras.putParcelable("EXTRA_INTENT", intent);
            // Transient extras are held in memory rather than persisted, which is why onRunJob can
            // fall back to the persisted extras. setExact(1L) asks the job library to run the job
            // about one millisecond after scheduling.
            new JobRequest.Builder("ENOperationJob")  // build the request
                    .setTransientExtras(extras)  // add extras
                    .setExact(1L)
                    .build()
                    .schedule();  // schedule job
        }
    }

    /**
     * Receives save events for the drafts committed by ENOperationJob. Only onSaveFinish2 acts: it
     * reports failure to the user and broadcasts the result for the widget.
     */
    private static class NoteSaveCallback extends QuickSendCallback {
        /**
         * Chooses between the create-failure and the edit-failure message; true when the draft was
         * a new note.
         */
        private boolean isNewNote;

        /**
         * The parsed intent goes to the parent callback; the noteData and context fields read in
         * onSaveFinish2 are not declared here and so come from that parent.
         */
        NoteSaveCallback(NoteIntentData parsedIntent, boolean bCreateNote) {
            super(parsedIntent);
            isNewNote = bCreateNote;
        }

        @Override
        public void onSaveStart() {
        }

        @Override
        public int getSyncPriority(Note note) {
            // Every note saved through this callback gets the same fixed sync priority, whatever
            // the note.
            return 3;
        }

        @Override
        public void onSaveFinish2(String errorString, String guid, boolean cancelled) {
            QuickSendCallback.LOGGER.info("Quick_send::onSaveFinish()::" + errorString, null);

            // A null or empty error string counts as success, so no toast is shown.
            if (!TextUtils.isEmpty(errorString)) {
                if (isNewNote) {
                    ToastUtils.showMessageWithGravity(R.string.create_error, 0, 0);
                } else {
                    ToastUtils.showMessageWithGravity(R.string.edit_error, 0, 0);
                }
            }

            // Tell the widget that the note was saved.
            Intent intent = new Intent("com.evernote.widget.action.WIDGET_NOTE_SAVED");
            // The broadcast is sent on success and on failure alike; the "status" extra tells them
            // apart.
            intent.putExtra("SAVED_ACTION_TAKEN", noteData.savedActionTaken);
            intent.putExtra("NOTE_GUID", guid);
            intent.putExtra("NOTEBOOK_GUID", noteData.notebookGuid);
            // For a linked notebook the same notebook guid is sent twice, once as NOTEBOOK_GUID
            // and once as LINKED_NOTEBOOK_GUID.
            if (noteData.isLinkedNotebook)
                intent.putExtra("LINKED_NOTEBOOK_GUID", noteData.notebookGuid);
            // Example: errorString "" gives status 1, and any non-empty text such as "quota" gives
            // status 0.
            intent.putExtra("status", (TextUtils.isEmpty(errorString) ? 1 : 0));
            // The broadcast is local, so only receivers in this process see it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onSyncChanged(boolean isBusinessAccount) {
            // nothing to do here
        }

        @Override
        public void onNoteUpdated(MetaInfo noteUpdated) {
            // nothing to do here
        }

    }

    /**
     * Does the real work for each scheduled request. It turns the job parameters back into an
     * intent, gates the request on the account, then creates, updates or deletes a note. Only a
     * missing intent, a legacy action without an active authorized account, or a non-zero account
     * status returns FAILURE; errors inside the create, update and delete paths still end in
     * SUCCESS after being reported.
     */
    public static final class ENOperationJob extends Job {
        private final NoteIntentParser checker;

        public ENOperationJob() {
            // The parser is made once per job instance; its account field is set again on every
            // run before any status check.
            checker = new NoteIntentParser(Evernote.getAppContext());
        }

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            LOG.info("ENOperationJob::onRunJob()", null);
            // A job scheduled by onHandleIntent carries the intent here directly.
            Intent intent = params.getTransientExtras().getParcelable("EXTRA_INTENT");
            // Without the in-memory intent, the persisted bundle is converted key by key. An empty
            // bundle leaves the intent null, and the job then fails below.
            if (intent == null) {
                PersistableBundleCompat extras = params.getExtras();
                if (!extras.isEmpty()) {
                    LOG.info("ENOperationJob::onRunJob(): converting bundle of size " + extras.size() + " to intent...", null);
                    // recover intent.
                    intent = new Intent();
                    for (String k: extras.keySet()) {
                        switch (k) {
                            case Intent.EXTRA_STREAM:
                                // Stream extras are persisted as strings and parsed back to a Uri.
                                intent.putExtra(k, Uri.parse(extras.getString(k, null)));
                                break;
                            case "EXTRA_ACTION":
                                // The action is persisted as an ordinary extra under
                                // "EXTRA_ACTION". Example: the value
                                // "com.obnevio.action.UPDATE_NOTE.bg" becomes the rebuilt intent's
                                // action and is not copied as an extra.
                                intent.setAction(extras.getString(k, null));
                                break;
                            default:
                                Object v = extras.get(k);
                                // Each value is copied with the matching putExtra overload. A
                                // String[] stored under "TAG_NAME_LIST" is turned into a string
                                // ArrayList, so {"a","b"} becomes a list extra rather than an
                                // array extra.
                                if (v instanceof Boolean)
                                    intent.putExtra(k, (Boolean) v);
                                else if (v instanceof Double)
                                    intent.putExtra(k, (Double) v);
                                else if (v instanceof double[])
                                    intent.putExtra(k, (double[]) v);
                                else if (v instanceof Integer)
                                    intent.putExtra(k, (Integer) v);
                                else if (v instanceof int[])
                                    intent.putExtra(k, (int[]) v);
                                else if (v instanceof Long)
                                    intent.putExtra(k, (Long) v);
                                else if (v instanceof long[])
                                    intent.putExtra(k, (long[]) v);
                                else if (v instanceof String)
                                    intent.putExtra(k, (String) v);
                                else if (v instanceof String[])
                                    if ("TAG_NAME_LIST".equals(k))
                                        intent.putStringArrayListExtra(k, new ArrayList<>(Arrays.asList((String[]) v)));
                                    else
                                        intent.putExtra(k, (String[]) v);
                                else if (v == null) {
                                    // Keys with a null value are skipped and never reach the
                                    // intent.
                                    LOG.warning("null value for key:" + k, null);
                                } else {
                                    // Any other type is logged and dropped; on internal builds it
                                    // throws instead, which fails the job run.
                                    LOG.error("unhandled key:" + k + " " + v, null);
                                    if (AppComponents.features().isInternalBuild()) {
                                        throw new RuntimeException("unhandled key: " + k);
                                    }
                                }
                        }
                    }
                }
            }
            if (intent == null) {
                LOG.warning("Intent is null", null);
                return Result.FAILURE;
            }

            // The legacy actions, those without the ".V2" suffix, carry no account. They are bound
            // to the current account, but only if it is active and authorized; otherwise they are
            // dropped.
            boolean canHandleActions = true;
            String action = intent.getAction();
            if ("com.obnevio.action.CREATE_NEW_NOTE.bg".equals(action) || "com.obnevio.action.UPDATE_NOTE.bg".equals(action)
                    || "com.obnevio.action.DELETE_NOTE.bg".equals(action)) {
                BaseAccount acct = AppComponents.accountManager().getCurrentAccount();
                if (acct.isActive() && acct.isAuthorized()) {
                    AppComponents.accountManager().putAccountInIntent(intent, acct);
                } else {
                    canHandleActions = false;
                }
            }
            if (!canHandleActions) {
                LOG.warning("Invalid legacy intent received from third parties. Dropping intent " + intent.getAction(), null);
                return Result.FAILURE;
            }

            // For V2 intents this is the account the caller put in the intent, and for legacy
            // intents it is the current account added just above. The default account is used when
            // neither is present.
            AccountManager mgr = AppComponents.accountManager();
            BaseAccount account = mgr.getAccountFromIntent(intent);
            if (account == null) {
                account = mgr.getDefaultAccount();
            }

            // The status checks that follow run against this account.
            checker.account = account;
            int status = checker.getAccountStatus();
            boolean canCreateOrUpdate = true;
            // A non-zero status is reported back only for V2 actions. Legacy actions fail without
            // any callback.
            if (status != 0) {
                canCreateOrUpdate = false;
                String currentAction = intent.getAction();
                if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(currentAction)) {
                    reportError(intent, status, 1);
                } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(currentAction)) {
                    reportError(intent, status, 2);
                } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(currentAction)) {
                    reportError(intent, status, 3);
                }
            }
            if (!canCreateOrUpdate) {
                return Result.FAILURE;
            }
            // The action is read again, and only the six action strings below are handled. Any
            // other action does nothing and still returns SUCCESS.
            action = intent.getAction();
            if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)
                    || "com.obnevio.action.CREATE_NEW_NOTE.bg".equals(action)) {
                createNewNote2(intent);

            } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)
                    || "com.obnevio.action.UPDATE_NOTE.bg".equals(action)) {
                LOG.info("ENOperationService::updateNote()", null);

                // Stays 0 unless the status checks or an exception set it, so the finally block
                // reports nothing when the update succeeds.
                int errorCode = 0;
                try {
                    // The account status is checked a second time here; any non-zero value skips
                    // the update and becomes the reported error code.
                    status = checker.getAccountStatus();
                    if (status == 0) {
                        // extract info
                        NoteIntentData d = checker.parseIntent(intent);

                        AccountManager am = AppComponents.accountManager();
                        account = am.getAccountFromIntent(intent);
                        if (account == null) {
                            account = am.getDefaultAccount();
                        }
                        // Binding the draft to the parsed note guid makes this an edit of an
                        // existing note. Its callback is built with false, so a failure shows the
                        // edit-error toast.
                        NoteDraft draft = new NoteDraft(getContext().getApplicationContext(), d.noteGuid, d.notebookGuid,
                                d.isLinkedNotebook, new NoteSaveCallback(d, false), account);
                        // Status 0 commits the draft, and status 5 also notifies that the note
                        // size was exceeded. Either non-zero value is reported to the caller
                        // below.
                        status = checker.validateNote(d, draft);
                        if (status == 0) {
                            draft.commit(getContext().getApplicationContext(), false);
                        } else if (status == 5) {
                            NotificationUtil.notifyNoteSizeExceeded(getContext(), account);
                        }
                    }
                    // The order of the catch clauses matters: NoteNotFoundException is caught
                    // before the IllegalArgumentException clause and becomes 7, and anything not
                    // caught earlier becomes 4.
                    errorCode = status;
                } catch (IllegalStateException e) {
                    LOG.error("User not logged in.", e);
                    errorCode = 1;
                } catch (NoteNotFoundException e) {
                    LOG.error("Illegal arguments passed to ENOperationService -- guid not found", e);
                    errorCode = 7;
                } catch (IllegalArgumentException e) {
                    LOG.error("Illegal arguments passed to ENOperationService", e);
                    errorCode = 2;
                } catch (Exception e) {
                    LOG.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                    errorCode = 4;
                } finally {
                    // Runs on every exit from the update path with request type 2; reportError
                    // itself ignores code 0.
                    reportError(intent, errorCode, 2);
                }
            } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(action)
                    || "com.obnevio.action.DELETE_NOTE.bg".equals(action)) {
                // Deletion uses only these two extras and does no account status check beyond the
                // one above.
                String noteGuid = intent.getStringExtra("note_guid");
                String lnbGuid = intent.getStringExtra("linked_notebook_guid");

                LOG.info("ENOperationService::deleteNote()::noteGuid=" + noteGuid + "::lnbGuid=" + lnbGuid, null);

                // A non-empty linked notebook guid switches to the linked-notes URI. Example:
                // lnbGuid null or "" keeps NOTES_URI.
                Uri noteUri = ProviderContract.NoteUris.NOTES_URI;
                if (!TextUtils.isEmpty(lnbGuid)) {
                    noteUri = ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
                }

                AccountManager am = AppComponents.accountManager();
                BaseAccount accout = am.getAccountFromIntent(intent);
                if (accout == null) {
                    accout = am.getDefaultAccount();
                }
                accout.getNoteHelper().deleteNoteFromUri(noteGuid, noteUri);
            }
            return Result.SUCCESS;
        }

        /**
         * Sends a failure to the caller's callback object, built from the intent, together with
         * the intent's NOTEAPPDATA_VALUE string. Nothing is sent when errorCode is 0 or when the
         * intent yields no callback.
         */
        private void reportError(Intent intent, int errorCode, int action) {
            // Report errors back to the third party callback, if there is one
            ContentClass object = ContentClass.fromIntent(intent);
            String noteAppData = intent.getStringExtra("NOTEAPPDATA_VALUE");
            ContentClassAppHelper callBack = object.getAppHelper();
            if (errorCode != 0 && callBack != null) {
                LOG.info("failed, broadcasting error : " + errorCode + " requestType : " + action, null);
                callBack.sendResult(null, object, noteAppData, action, errorCode);
            }
        }

        /**
         * Creates a new note from the intent. The account must be logged in and a target notebook
         * must be known. When neither a linked notebook nor a default notebook is available yet,
         * it waits for a notebook-update broadcast. Every non-zero outcome is reported with
         * request type 1.
         */
        private void createNewNote2(Intent intent) {
            LOG.debug("ENOperationService::createNewNote()");
            int errorType = 0;
            try {
                int status = checker.getAccountStatus();
                if (status == 0) {
                    final AppAccountInfo accountInfo;
                    NoteIntentData d;
                    {
                        // The account and its info object are captured here and read later,
                        // including from the receiver below.
                        BaseAccount account = AppComponents.accountManager().getAccountOrDefaultFromIntent(intent);

                        accountInfo = account.getInfo();

                        LOG.debug("ENOperationService::createNewNote(): " + account.getUserId());

                        // The IllegalStateException is caught below and reported as error 1.
                        if (!account.isLoggedIn()) {
                            LOG.debug("ENOperationService::createNewNote(): not logged in and authenticated ");
                            throw new IllegalStateException("user not logged in");
                        }

                        // Waiting happens only when the intent names no linked notebook and the
                        // default notebook guid is still empty.
                        if (!checker.hasLinkedNotebook(intent) && TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                            LOG.debug("ENOperationService::createNewNote(): default notebook guid not found, waiting until it's synced down.");
                            // A count of 1 means a single qualifying broadcast releases the wait.
                            final CountDownLatch latch = new CountDownLatch(1);
                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent broadcast) {
                                    // A broadcast counts only if it arrives while the account is
                                    // logged in and the default notebook guid has become
                                    // non-empty; other broadcasts are ignored.
                                    if (account.isLoggedIn() && !TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                                        LOG.info("ENOperationService::createNewNote(): latch count down.", null);
                                        latch.countDown();
                                    }
                                }
                            };
                            // The receiver is registered on the application context so it can be
                            // removed in the finally block whatever path the wait takes.
                            getContext().registerReceiver(receiver, new IntentFilter("com.obnevio.action.NOTEBOOK_UPDATED"));
                            try {
                                LOG.debug("ENOperationService::createNewNote(): wait for latch.");
                                // Blocks this job thread for up to 10 minutes. A timeout is not
                                // treated as an error in itself; the guid is checked again right
                                // after.
                                latch.await(10, TimeUnit.MINUTES);
                                LOG.debug("ENOperationService::createNewNote(): latch wait done.");
                                if (TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                                    LOG.warn("ENOperationService::createNewNote(): default notebook not found ..");
                                    errorType = 9;
                                    // The outer finally still runs on this return, so error 9 is
                                    // reported to the caller.
                                    return;
                                }
                                LOG.debug("ENOperationService::createNewNote(): default notebook guid synced!");
                            } catch (InterruptedException e) {
                                LOG.error("ENOperationService::createNewNote(): error:", e);
                                // Restores the interrupt flag that await cleared, so later code on
                                // this thread can still see the interruption.
                                Thread.currentThread().interrupt();
                                errorType = 9;
                                return;
                            } finally {
                                // Unregistered on every path, including the early returns.
                                getContext().unregisterReceiver(receiver);
                            }
                        }

                        // Parsing happens only after the notebook wait, so a guid that arrived
                        // during the wait is visible to the checks below.
                        d = checker.parseIntent(intent);
                        // extract info
                        if (d.targetDate != null && d.orderDate == null) {
                            d.orderDate = new Date();
                        }

                        // The requested notebook guid is passed through
                        // EvernoteService.getUpdatedGuid before the name lookup below.
                        d.notebookGuid = EvernoteService.getUpdatedGuid(account, d.notebookGuid, 0);
                        // An empty notebook name means the guid does not resolve, so the note goes
                        // to a default notebook.
                        if (TextUtils.isEmpty(account.getNotebookHelper().getNotebookName(d.notebookGuid, d.isLinkedNotebook))) {
                            LOG.debug("createNewNote - notebookName is empty; setting notebookGuid to default notebook GUID");
                            // A business user gets the default business notebook, marked as
                            // linked. If that guid is empty, the personal default is used and
                            // marked not linked.
                            if (accountInfo.isBusinessUser()) {
                                // this is a business account
                                d.notebookGuid = accountInfo.getDefaultBusinessNotebook();
                                if (TextUtils.isEmpty(d.notebookGuid)) {
                                    // default notebook doesn't exist anymore; use personal default notebook
                                    LOG.debug("createNewNote -- default business notebook non-existant, saving in personal default notebook");
                                    d.notebookGuid = accountInfo.getDefaultNotebook();
                                    d.isLinkedNotebook = false;
                                } else {
                                    d.isLinkedNotebook = true;
                                }
                            } else {
                                // this is a personal account
                                d.notebookGuid = accountInfo.getDefaultNotebook();
                                // This branch runs only when isBusinessUser() was false, so
                                // isLinkedNotebook is set from that same check.
                                d.isLinkedNotebook = accountInfo.isBusinessUser();
                            }
                        }
                    }

                    // Validation gets no draft here because the note does not exist yet.
                    errorType = checker.validateNote(d, null);
                    if (errorType == 0) {
                        // FROM_THIRD_PARTY_APP defaults to true, so an intent without it is
                        // tracked as a third-party note.
                        boolean fromThirdParty = intent.getBooleanExtra("FROM_THIRD_PARTY_APP", true);
                        if (fromThirdParty) {
                            Tracker.trackEvent("new_note", "new_note", "3rd_party");
                        }

                        // A non-empty co-space guid marks the note as belonging to a co-space;
                        // otherwise it is private.
                        String velviTraGuid = intent.getStringExtra("CO_SPACE_GUID");
                        String velviTraNotebookGuid = intent.getStringExtra("CO_SPACE_NOTEBOOK_GUID");
                        String quickNoteId = Evernote.randomUuid();
                        boolean isPrivate = NullSafeStrings.isEmptyText(velviTraGuid);
                        // The co-space record is saved on the IO scheduler with its result
                        // observed on the main thread. The draft is committed without waiting for
                        // it, and a failure is only logged. The record and the draft share
                        // quickNoteId.
                        if (!isPrivate) {
                            // record the new note in its co-space
                            new VelviTraNoteStore().save(new VelviTraNote(quickNoteId, velviTraNotebookGuid, velviTraGuid, Boolean.FALSE, Integer.valueOf(0), Boolean.TRUE)).subscribeOn(IoSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saved -> { }, e -> LOG.error("co-space note record failed", e));
                        }

                        // Built with true, so a failure shows the create-error toast.
                        QuickSendCallback callback = new
                                NoteSaveCallback(d, true);
                        // The flag passed as !fromThirdParty is true only when the intent says it
                        // did not come from a third-party app.
                        Draft draft = new DraftNewNote(getContext().getApplicationContext(),
                                quickNoteId, d.notebookGuid, d.isLinkedNotebook, !fromThirdParty,
                                callback, accountInfo.getAccount(), velviTraGuid);
                        draft.commit(getContext().getApplicationContext(), false);
                    } else {
                        LOG.debug("ENOperationService::createNewNote(): ERROR:" + errorType);
                        // Status 5 also posts a size-exceeded notification; every non-zero status
                        // is reported in the finally block.
                        if (errorType == 5) {
                            NotificationUtil.notifyNoteSizeExceeded(getContext(), accountInfo.getAccount());
                        }
                    }
                } else {
                    // A non-zero account status becomes the reported error code directly.
                    errorType = status;
                }
            } catch (IllegalStateException e) {
                LOG.error("User not logged in.", e);
                errorType = 1;
            } catch (IllegalArgumentException e) {
                LOG.error("Illegal arguments passed to ENOperationService", e);
                errorType = 2;
            } catch (IOException ioe) {
                LOG.error("IOException", ioe);
                errorType = 9;
            } catch (Exception e) {
                LOG.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                errorType = 4;
            } finally {
                // Because the early returns inside the wait also pass through here, error 9
                // reaches the caller whenever the default notebook never arrives.
                if (errorType != 0) {
                    reportError(intent, errorType, 1);
                }
            }
        }
    }
}
