/*
 * Joins a shared notebook from a link URI while a blocking progress dialog is shown, then opens
 * the joined notebook or shows an error. doInBackground resolves the note store URL, enforces the
 * account's limit on linked notebooks, links the notebook through a session and syncs it either as
 * a business notebook or as a shared one. It returns a view Intent on success and null otherwise,
 * and failures leave an ErrorCode in a field. onPostExecute, on the UI thread, turns that code
 * into a message dialog. The three steps share the progress dialog, the error code and the
 * fragment.
 */
package com.evernote.asynctask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.auth.LinkedNotebook;
import app.model.enums.SharingLevel;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.messaging.WorkChatTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.UpdateGuidLocks;
import com.obnevio.evertask.R;

public class JoinNotebookAsyncTask extends AsyncTask<String, Void, Intent> {
    protected static final Logger2 log = new Logger2("JoinNotebookAsyncTask", null);

    ProgressDialog progressDialog;
    Dialog dialog;
    BaseAccount account;
    /**
     * Stays null for failures that carry no code, such as an empty URI, an unresolved store URL or
     * no linked notebook in the info. In those cases onPostExecute shows no error dialog.
     */
    ErrorCode errorCode = null;
    EvernoteFragment fragment;
    private long threadId = -1L;
    /**
     * Holds the constructor's value, and this is what gets attached to the result Intent in
     * onPostExecute.
     */
    private String noteStoreUrl;

    public JoinNotebookAsyncTask(BaseAccount account, EvernoteFragment fragment, long threadId, String noteStoreUrl) {
        this.account = account;
        this.fragment = fragment;
        this.threadId = threadId;
        this.noteStoreUrl = noteStoreUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(fragment.mActivity);
        progressDialog.setMessage(fragment.mActivity.getString(R.string.linking_notebook_get_info_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither a touch outside nor the back key dismisses the dialog, so only onPostExecute
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Intent doInBackground(String... params) {
        String uri = params[0];
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // This local shadows the field. The resolved URL is used for the lookup here, while the
        // field keeps the constructor's value.
        String noteStoreUrl = account.getLinkHelper().resolveStoreUrl(uri);
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }

        try {
            // The check uses >=, so reaching the maximum already blocks another join. For example,
            // with a maximum of 100 and 100 notebooks already linked, the join is refused with
            // LIMIT_REACHED.
            if (account.getNotebookStore().linkedNotebookCount() >= account.getInfo().getLinkedNotebookMax()) {
                errorCode = ErrorCode.LIMIT_REACHED;
                return null; // Exceeded number of joinable notebooks
            }
            EvernoteSession session = EvernoteService.getSession2(fragment.mActivity, account.getInfo());
            LinkedNotebookInfo info = session.getLinkedNotebookInfo(noteStoreUrl, uri);
            LinkedNotebook linkedNotebook = info.linkedNotebook;
            String notebookGuid = info.notebook.getGuid();
            if (linkedNotebook != null) {
                linkedNotebook = session.linkSharedNotebook(linkedNotebook);
                // The business path needs the business ids to match and to be positive. An account
                // whose business id is 0 never takes it, even if the linked notebook also reports
                // 0.
                if (linkedNotebook.getBusinessId() == account.getInfo().getBusinessId()
                        && account.getInfo().getBusinessId() > 0) {
                    try {
                        // Holding the guid lock keeps the missing-row check and the insert that
                        // follows together for other code that uses the same lock. The finally
                        // releases the lock even if the sync throws.
                        UpdateGuidLocks.getInstance().lockGuid(notebookGuid);
                        // Sync may not have added the business notebook row yet
                        if (account.getNotebookStore().getNotebookRowByGuid(notebookGuid, true) == null) {
                            log.debug("Adding business notebook row since sync didn't add it yet.", null);
                            SyncService.syncBusinessNotebook(account, info.notebook, session, true);
                        }
                    } finally {
                        UpdateGuidLocks.getInstance().unlockGuid(notebookGuid);
                    }
                } else {
                    // Any other notebook is synced as a shared notebook at the META sharing level.
                    SyncService.syncSharedNotebook(account, linkedNotebook, session, SharingLevel.META);
                }
                // Stamps the joined notebook's order with the current time before requesting a
                // general sync, so it counts as the most recently used one.
                account.getNotebookStore().setOrder(linkedNotebook.getGuid(), true, System.currentTimeMillis());
                SyncService.requestSync(fragment.mActivity, null, "linkNotebook," + getClass().getName());

                // Adds the chat thread id and a just-joined flag for the screen that the Intent
                // opens.
                return account.getNotebookStore().getViewNotebookIntent(notebookGuid, true).putExtra("ExtraThreadId", threadId).putExtra("EXTRA_JUST_JOINED", true);
            }
        } catch (AuthException e) {
            errorCode = e.getErrorCode();
            log.error("Failed to retrieve notebook", e);
        } catch (AlreadyLinkedException e) {
            errorCode = ErrorCode.UNKNOWN;
            log.error("Failed to retrieve notebook", e);
        } catch (ServiceException e) {
            errorCode = e.getErrorCode();
            log.error("Failed to retrieve notebook", e);
        } catch (Exception e) {
            errorCode = ErrorCode.UNKNOWN;
            log.error("Failed to retrieve notebook", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Intent result) {
        // UI work runs only while the fragment and its activity are still active. The activity is
        // cast to the app's activity subclass for its exit check.
        if (!fragment.mbIsExited && fragment.mActivity != null && !((EvernoteFragmentActivity) fragment.mActivity).isExited()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                // Defaults to -1 when the Intent has no restrictions extra. The value is only
                // passed on for tracking.
                int notebookRestrictions = result.getIntExtra("LINKED_NB_RESTRICTIONS", -1);
                WorkChatTracker.trackViewNotebook(notebookRestrictions);
                result.putExtra("NOTE_STOREURL", noteStoreUrl);
                fragment.startFragmentIntentForResult(result, -1);
            } else {
                String errorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                // Without an error code no dialog is shown, and the progress dialog has already
                // been dismissed.
                if (errorCode != null) {
                    // INVALID_AUTH, PERMISSION_DENIED and LIMIT_REACHED each get their own
                    // message. UNKNOWN and any other code keep the generic one, unless the
                    // no-network case applies.
                    if (errorCode == ErrorCode.INVALID_AUTH) {
                        errorMessage = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                    } else if (errorCode == ErrorCode.PERMISSION_DENIED) {
                        errorMessage = fragment.mActivity.getString(R.string.linking_notebook_permission_denied);
                    } else if (errorCode == ErrorCode.LIMIT_REACHED) {
                        errorMessage = fragment.mActivity.getString(R.string.max_notebooks_msg);
                    } else if (errorCode == ErrorCode.UNKNOWN) {
                        // The no-network message is chosen when the network check returns false.
                        if (!DisplayUtils.isNetworkAvailable(fragment.mActivity)) {
                            errorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                        }
                    }

                    dialog = new AlertDialog.Builder(fragment.mActivity)
                            .setTitle(R.string.error)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click parameter shadows the field, so the dialog is
                                    // dismissed through the task's own dialog field, which is
                                    // assigned before show().
                                    JoinNotebookAsyncTask.this.dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            }
        }
    }

}
