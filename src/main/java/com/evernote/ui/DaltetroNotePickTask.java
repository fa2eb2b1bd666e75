/*
 * Checks, off the UI thread, that a note's image resources can be read, and then hands the caller
 * a launch intent as the picker's result. doInBackground asks the note helper for the note's image
 * URIs, first with false and then with true when that returns nothing. It opens each URI
 * read-only, closes it, and returns null on the first failure. onPostExecute and onCancelled run
 * only while the picker fragment has not exited and the activity is not finishing. On a result
 * they set RESULT_OK with the helper's launch intent; on null or cancel they close the screen,
 * showing an error toast for null.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import contentclass.ContentClassAppHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Background task for picking a Daltetro note: checks that the note's image resources can be opened,
 * then returns the helper's launch intent as the activity result.
 */
class DaltetroNotePickTask extends EvernoteAsyncTask<Object, Void, ArrayList<Uri>> {
    /**
     * Set from the task arguments in doInBackground and read in onPostExecute to build the result
     * intent.
     */
    private ContentClassAppHelper contentClass;
    /**
     * Set with contentClass in doInBackground; sent back to the caller as the "note_guid" extra.
     */
    private String noteGuid;
    /**
     * Its mbIsExited flag decides whether onPostExecute and onCancelled may still touch the
     * activity.
     */
    final NoteListPickerFragment fragment;
    final BaseAccount account;
    /** The picker screen the result goes back to. */
    final Activity mActivity;

    DaltetroNotePickTask(NoteListPickerFragment fragment, Activity activity, BaseAccount account) {
        super(activity);
        this.mActivity = activity;
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    protected void onCancelled() {
        EvernoteAsyncTask.LOGGER.debug("onCancelled()::downloadRes", null);
        super.onCancelled();
        // Closes the picker on cancel so it does not stay open with no result, unless it is
        // already going away.
        if (!this.fragment.mbIsExited && !this.mActivity.isFinishing()) {
            this.mActivity.finish();
        }
    }

    @Override
    protected ArrayList<Uri> doInBackground(Object... args) {
        // Index 0 must hold the note GUID as a String and index 2 the ContentClassAppHelper; a
        // shorter array throws before any lookup.
        this.noteGuid = (String) args[0];
        this.contentClass = (ContentClassAppHelper) args[2];
        ArrayList<Uri> imageUris = this.account.noteHelper().getImageHashUris2(this.noteGuid, false);
        // The second query runs only when the first gives null or an empty list.
        if (imageUris == null || imageUris.isEmpty()) {
            imageUris = this.account.noteHelper().getImageHashUris2(this.noteGuid, true);
        }
        // With no URIs from either query the task returns null, and onPostExecute then shows the
        // error toast.
        if (imageUris == null || imageUris.isEmpty()) {
            EvernoteAsyncTask.LOGGER.error("launch daltetro error::getImageHashUris is null", null);
            return null;
        }
        // Each descriptor is opened only to prove the resource is readable and is closed at once;
        // with three URIs where the second gives a null descriptor, the task returns null and
        // never opens the third.
        for (Uri uri : imageUris) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = this.mActivity.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (IOException ex) {
                            EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", ex);
                        }
                    }
                    return null;
                } else if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException ex) {
                        EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", ex);
                    }
                }
            } catch (Exception e) {
                EvernoteAsyncTask.LOGGER.error("Error downloading::" + imageUris + e.toString(), e);
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException ex) {
                        EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", ex);
                    }
                }
                return null;
            } catch (Throwable th) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException ex) {
                        EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", ex);
                    }
                }
                throw th;
            }
        }
        // onPostExecute only checks this list for null; its contents go nowhere else.
        return imageUris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> downloadRes) {
        EvernoteAsyncTask.LOGGER.debug("onPostExecute()::downloadRes", null);
        super.onPostExecute(downloadRes);
        if (!this.fragment.mbIsExited && !this.mActivity.isFinishing()) {
            if (downloadRes == null) {
                Activity activity = this.mActivity;
                // When the device is offline the toast says the network is unreachable; otherwise
                // it reports a note load error.
                ToastUtils.showText(activity.getString(DisplayUtils.isOffline(activity.getApplicationContext()) ? R.string.network_is_unreachable : R.string.note_load_error_msg), Toast.LENGTH_LONG);
                this.mActivity.finish();
                return;
            }
            // Finishing right after setResult delivers the OK intent, carrying the note GUID, to
            // the activity that started the picker.
            Intent intent = this.contentClass.createLaunchIntent(this.mActivity, null, null, null);
            intent.putExtra("note_guid", this.noteGuid);
            this.mActivity.setResult(Activity.RESULT_OK, intent);
            this.mActivity.finish();
        }
    }
}
