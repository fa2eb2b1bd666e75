/*
 * Turns a shared-notebook join URI into LinkedNotebookInfo off the main thread and then drives the
 * fragment's dialogs. onPreExecute shows the progress dialog. doInBackground parses two ids from
 * the URI path and fetches the notebook info. It rejects the notebook if the task was cancelled,
 * if the notebook is already linked, or if one with the same guid is already in the user's
 * account, recording why in linkError. onPostExecute maps linkError to an error message and error
 * dialog, or stores the result in pendingJoinNotebook and shows the confirm dialog.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import errors.AuthException;
import errors.ErrorCode;
import errors.ServiceException;
import app.auth.LinkedNotebook;
import app.auth.NoteRefStruct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// linking shared notebook to user's account
class LinkNotebookToAccountTask extends AsyncTask<Uri, Void, LinkedNotebookInfo> {
    private final NotebookFragment fragment;
    /**
     * Failure reason read by onPostExecute: 0 none recorded (generic retrieval message), 1 already
     * linked, 2 guid already in own account, 3 permission denied on SharedNotebook.username, 4
     * invalid auth. AsyncTask makes the background write visible to onPostExecute.
     */
    private int linkError = 0;

    LinkNotebookToAccountTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showDialog(NotebookFragment.DIALOG_LINK_PROGRESS);
    }

    @Override
    protected LinkedNotebookInfo doInBackground(Uri... params) {
        LinkedNotebookInfo lni = null;

        try {
            // Pull the notebook ID out of the joining URI that was passed in
            final EvernoteSession session = EvernoteService.getSession2(fragment.mActivity, fragment.getAccount().getInfo());
            // The session is fetched before the URI is checked; a call with no params throws here
            // and ends in the generic catch, returning null.
            Uri uri = params[0];
            if (uri == null) {
                return null;
            }

            String uriPath = uri.getPath();
            // find() takes the first four slash-separated non-empty segments of the path, for
            // example "/a/123/b/xyz" gives group 2 "123" and group 4 "xyz". Paths with fewer than
            // four segments return null.
            Pattern pattern = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)");
            Matcher matcher = pattern.matcher(uriPath);
            if (!matcher.find()) {
                return null;
            }

            String ownerId = matcher.group(2);
            String secId = matcher.group(4);
            if (TextUtils.isEmpty(ownerId) || TextUtils.isEmpty(secId)) {
                return null;
            }

            // Once this succeeds, lni is returned at the end of this block unless a later check
            // returns null first; an exception after this point returns null.
            lni = session.getLinkedNotebookInfo(ownerId, secId);
            LinkedNotebook linked = lni.linkedNotebook;
            NoteRefStruct ref = lni.notebook;

            // joinUserName is set on the fragment from this background thread, only when the
            // notebook reference has a contact.
            if (ref != null && ref.getContact() != null) {
                fragment.joinUserName = SyncService.getSharerName(lni.notebook, linked.getUsername());
            }

            // Checked after the network call. A cancelled AsyncTask calls onCancelled instead of
            // onPostExecute, so the returned null is never shown.
            if (isCancelled()) {
                return null;
            }
            if (linked == null) {
                return null;
            }

            if (session.isNotebookLinked(linked)) {
                // Someone is trying to re-link to the same shared notebook again.
                // Say that error.
                linkError = 1;
                return null;
            }

            Cursor c = null;
            try {
                BaseAccount account = fragment.getAccount();
                if (account != null) {
                    // Looks for a notebook with the same guid in the user's own provider; with no
                    // account the cursor stays null and the check passes.
                    c = account.getProvider().query(ProviderContract.NotebookUris.NOTEBOOKS_URI, null,
                            "guid=?", new String[]{linked.getGuid()}, null);
                }
                // The notebook already exists in the user's own account
                if (c != null && c.getCount() > 0) {
                    linkError = 2;
                    return null;
                }
            } catch (Exception e) {
                NotebookFragment.LOG2.error("Exception querying for linked notebook", e);
                return null;
            } finally {
                // The cursor is closed on every path, including the early return for linkError 2
                // and the caught exception.
                if (c != null) {
                    c.close();
                }
            }

            // The guid has served the lookup above; it is cleared on the object that becomes
            // pendingJoinNotebook.
            linked.setGuid(null);
            return lni;
        } catch (ServiceException e) {
            if (ErrorCode.PERMISSION_DENIED == e.getErrorCode()
                    && "SharedNotebook.username".equals(e.getParameter())) {
                linkError = 3;
            } else if (ErrorCode.INVALID_AUTH == e.getErrorCode()) {
                linkError = 4;
            }
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        } catch (AuthException | TException e) {
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        } catch (Exception e) {
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(LinkedNotebookInfo result) {
        // Skip if the fragment is no longer attached
        if (!fragment.isAttachedToActivity()) {
            return;
        }

        // The progress dialog and linkingInProgress are reset only while attached; a detached
        // fragment keeps both as they were.
        fragment.removeDialog(NotebookFragment.DIALOG_LINK_PROGRESS);
        fragment.linkingInProgress = false;
        if (result == null || result.linkedNotebook == null) {
            if (linkError == 1) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_already_linked);
            } else if (linkError == 2) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_owner_error);
            } else if (linkError == 3) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_other_user_error);
            } else if (linkError == 4) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
            } else {
                // Example: linkError 0 with no network gives the no-network text; with network,
                // the plain retrieval-failed text.
                fragment.errorMessage = DisplayUtils.isNetworkUnavailable(fragment.mActivity)
                        ? fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network)
                        : fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
            }
            fragment.clearLinkAction("ACTION_LINK_NOTEBOOK");
            fragment.showDialog(NotebookFragment.DIALOG_ERROR);
            return;
        }

        fragment.pendingJoinNotebook = result;
        fragment.showDialog(NotebookFragment.DIALOG_LINK_CONFIRM);
    }
}
