package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.obnevio.evertask.R;

import java.lang.ref.WeakReference;

/**
 * An async task that shows a "please wait" progress dialog over the screen of its anchor
 * fragment while it runs; the dialog goes away when the task ends or is cancelled. Without an
 * attached anchor no dialog is shown.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Fragment> anchorRef;
    private ProgressDialog progressDialog;

    protected ProgressAsyncTask(Fragment anchor) {
        this.anchorRef = new WeakReference<>(anchor);
    }

    @Override
    protected void onPreExecute() {
        Fragment anchor = anchorRef.get();
        Activity activity = anchor == null ? null : anchor.getActivity();
        if (activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissProgress();
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
