/*
 * Leaves a linked notebook, given by guid, in the background and requests a sync. It returns 0 on
 * success, or -1 when no guid is passed or any step throws. onPostExecute then shows a success
 * toast, or sets an error message and shows the error dialog if the fragment is still attached.
 */
package com.evernote.ui.notebook;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import errors.AuthException;
import errors.ServiceException;

class UnlinkNotebookTask extends AsyncTask<String, Void, Integer> {
    private final NotebookFragment fragment;

    UnlinkNotebookTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // params[0] -> linked notebook guid
        int result = -1;
        // With no guid, returns -1 before any session or provider work.
        if (params == null || params.length < 1) {
            return result;
        }
        String linkedNotebookGuid = params[0];

        try {
            final EvernoteSession session = EvernoteService.getSession2(fragment.mActivity, fragment.getAccount().getInfo());
            // Perform any provider based updates
            ProviderUtils.leaveLinkedNotebook(fragment.getAccount(), session, fragment.mActivity.getApplicationContext(), linkedNotebookGuid);
            NotebookFragment.LOG2.debug("unlinked shared notebook: 0", null);
            // The sync reason string names this class, so logs can tell where the sync came from.
            SyncService.requestSync(fragment.mActivity.getApplicationContext(), null, "unlinkNotebook," + getClass().getName());
            result = 0;
        } catch (ServiceException e) {
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        } catch (TException e) {
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        } catch (AuthException e) {
            NotebookFragment.LOG2.error("Can't Link Notebook", e);
        } catch (Exception ex) {
            NotebookFragment.LOG2.error("Can't Link Notebook", ex);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Skip if the fragment is no longer attached
        if (!fragment.isAttachedToActivity()) {
            return;
        }

        // Only -1 is produced for failure. The message depends on whether the network is currently
        // unavailable.
        if (result < 0) {
            fragment.errorMessage = DisplayUtils.isNetworkUnavailable(fragment.mActivity)
                    ? fragment.mActivity.getString(R.string.unlinking_notebook_error_no_network)
                    : fragment.mActivity.getString(R.string.unlinking_notebook_error);
            fragment.showDialogIfAttached(NotebookFragment.DIALOG_ERROR);
        } else {
            ToastUtils.showMessageWithGravity(R.string.unlinking_notebook_success, Toast.LENGTH_LONG, 0);
        }
    }
}
