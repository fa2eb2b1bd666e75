/*
 * Emails a note in the background and reports the result on the UI thread. It finds a session
 * allowed to email the note named by the intent's GUID extra, then sends to the given addresses
 * with the trimmed subject and message text. Any failure becomes an error string. The UI step then
 * shows an optional toast and finishes the activity with a result that marks failure or success.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.BaseSession;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;


class SendEmailRunnable implements Runnable {
    final EmailActivity activity;
    final ArrayList emails;

    SendEmailRunnable(EmailActivity emailactivity, ArrayList arraylist) {
        activity = emailactivity;
        emails = arraylist;
    }

    @Override
    public void run() {
        String s = null;
        try {
            String s3 = activity.getIntent().getStringExtra("GUID");
            // getPermissions2 reads the permissions for the current account and GUID, and their
            // emailSession level decides which session getSessionForLevel returns.
            BaseSession s4 = NotePermissionHelper.getSessionForLevel(NotePermissionHelper.getPermissions2(activity.getAccount(), s3).emailSession, s3, activity.getAccount());
            // A missing session is logged and sets the error message, so the UI step below
            // reports it as a failure.
            if (s4 == null) {
                EmailActivity.LOGGER.error("Current user does not have permissions to share this note.", null);
                s = "Current user does not have permissions to share this note.";
            } else {
                s4.emailNote(activity.getIntent().getStringExtra("GUID"), emails, null, activity.subjectText.getText().toString().trim(), activity.messageText.getText().toString().trim());
            }
        } catch (Exception exception) {
            // Any non-empty text here (service errors included) switches the UI step to the
            // failure path.
            EmailActivity.LOGGER.error((new StringBuilder()).append("error=").append(exception.toString()).toString(), exception);
            s = exception.toString();
        } finally {
            // The result is always reported on the UI thread; an empty message counts as success.
            final String errMsg = s;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean flag;
                    // An activity that is already finishing gets neither a toast nor a result.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Toasts are shown unless the caller sets EXTRA_SHOW_RESULT_TOAST to false;
                    // the result is delivered either way.
                    flag = activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    if (!TextUtils.isEmpty(errMsg)) {
                        if (flag) {
                            ToastUtils.showText((new StringBuilder()).append(activity.getResources().getString(R.string.email_failed)).append("\n").append(errMsg).toString(), 0);
                        }
                        // Failure finishes with EmailActivityResult(true, false), and success
                        // finishes with (false, true).
                        activity.finishWithResult(new EmailActivityResult(true, false));
                    } else {
                        if (flag) {
                            ToastUtils.showMessageWithGravity(R.string.email_success, 0, 0);
                        }
                        activity.finishWithResult(new EmailActivityResult(false, true));
                    }
                }
            });
        }
    }
}
