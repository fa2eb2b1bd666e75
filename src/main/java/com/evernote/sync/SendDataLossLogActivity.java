/*
 * Shows a dialog asking the user to send diagnostic logs for a note that hit a server error, with
 * a privacy-policy link in the message. The note guid, linked flag, error code and parameter
 * arrive as intent extras built by SendDataLossLogIntentBuilder. Send starts SendDataLossLogTask,
 * which files a support ticket from a debug report in the background. It then sets
 * do_not_prompt_user on the note's data_loss_reports row, and UpsyncFailureDialogActivity skips
 * notes with that flag. The static isVisible flag stops a second copy from opening, and
 * UpsyncFailureDialogActivity checks it too.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import app.tsd.ReportRequest;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.constants.WebUrls;
import com.evernote.messages.MessageTypes;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.DebugReport;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendDataLossLogActivity extends MaterialDialogActivity {

    /**
     * Shared by all instances; true while some instance is between onStart and onStop.
     */
    protected static boolean isVisible;

    /**
     * Records that this instance owns isVisible, so a duplicate that finished early in onStart
     * does not clear the flag in its own onStop.
     */
    private boolean setVisibleFlag;

    /**
     * Runs on the task's background thread after the ticket attempt. It does nothing when the
     * intent carries no note guid, and a database failure is only logged.
     */
    protected Runnable doNotPromptRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(getNoteGuid(SendDataLossLogActivity.this))) {
                return;
            }
            final BaseAccount account = getAccount();
            try {

                SQLiteDatabase database = account.getDatabase().getWritableDatabase();
                final ContentValues values = new ContentValues();
                values.put("do_not_prompt_user", 1);
                // This only updates an existing row; if no row exists for the guid, nothing is
                // written.
                database.update("data_loss_reports", values, "guid=?",
                        new String[]{getNoteGuid(SendDataLossLogActivity.this)});

            } catch (Exception e) {
                LOGGER.error("Failed to persist do not show flag", e);
            }
        }
    };

    static String getNoteGuid(SendDataLossLogActivity activity) {
        return activity.getIntent().getStringExtra("NOTE_GUID_EXTRA");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.error_found_send_logs_title);

        TextView tv = findViewById(R.id.message);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy URL is derived from the account's service URL and placed into the HTML
        // string resource; LinkMovementMethod makes that link tappable.
        setMessage(Html.fromHtml(String.format(getString(R.string.error_found_send_logs_body_with_privacy_policy), WebUrls.getPrivacyUrl(getAccount().getInfo().getServiceUrl()))));

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setPositiveButton(R.string.send, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Another instance is already started, so this one closes and leaves the flag to the
        // instance that set it.
        if (isVisible) {
            finish();
            return;
        }
        isVisible = true;
        setVisibleFlag = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (setVisibleFlag) {
            isVisible = false;
            setVisibleFlag = false;
        }
    }

    protected static class SendDataLossLogTask extends SendLogTask {

        /**
         * Held weakly so a running task does not keep a closed activity alive; both steps return
         * early once the activity is gone.
         */
        WeakReference<SendDataLossLogActivity> activityRef;

        /**
         * Set on the background thread only after fileSupportTicket returns, and read in
         * afterPostExecute to decide whether to show the success toast.
         */
        boolean ticketFiled;

        public SendDataLossLogTask(SendDataLossLogActivity act) {
            super(act);
            this.activityRef = new WeakReference<>(act);
        }

        @Override
        protected File doInBackgroundInternal() {
            final SendDataLossLogActivity act = activityRef.get();
            if (act == null) {
                return null;
            }

            boolean showDebugLogs = isVisible;
            String noteGuid = act.getIntent().getStringExtra("NOTE_GUID_EXTRA");
            boolean isLinked = act.getIntent().getBooleanExtra("IS_LINKED_EXTRA", false);
            String errorCode = act.getIntent().getStringExtra("ERROR_CODE_EXTRA");
            String errorParam = act.getIntent().getStringExtra("ERROR_PARAM_EXTRA");

            try {
                // The report is built for the note and its linked state and then labelled with the
                // extras. For example, code DATA_CONFLICT and param x give the subject "Note
                // Report - DATA_CONFLICT x", and a missing extra appears as "null".
                ReportRequest report = DebugReport.buildReport(act.getAccount(), context, noteGuid, isLinked);
                report.setSubject("Note Report - " + errorCode + " " + errorParam);
                report.setIssueDescription("Note Report for " + errorCode + " " + errorParam);
                report.addToTags("mute");
                report.addToTags("customer_content");
                report.addToTags("for_product_team");
                EvernoteService.getSession(Evernote.getAppContext(), act.getAccount().getInfo()).fileSupportTicket(report);
                ticketFiled = true;
            } catch (ServiceException | AuthException | ThriftException | AlreadyLinkedException | IllegalStateException e) {
                // IllegalStateException: EvernoteService could not create the session (e.g. the
                // service refuses this client version).
                SendLogTask.LOGGER.error(e, null);
            }

            // This runs whether or not filing succeeded, so the user is not prompted again for
            // this note in either case.
            act.doNotPromptRunnable.run();    // Persist do not prompt flag
            return null;
        }

        @Override
        protected void afterPostExecute(File ret) {
            final SendDataLossLogActivity act = activityRef.get();
            if (act == null) {
                return;
            }

            // Shown only when the activity is still alive and the ticket was filed.
            if (ticketFiled) {
                ToastUtils.showShortMessage(R.string.logs_sent_successfully);
            }
            // The dialog is dismissed whether or not the ticket was filed.
            act.dismiss();
        }
    }

    /**
     * Builds the intent whose extras the activity and its task read back under the same keys.
     * Fields that were never set are stored as null, and linked as false.
     */
    public static class SendDataLossLogIntentBuilder {

        private String noteGuid;
        private String errorCode;
        private String errorParam;
        private boolean linked;

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, SendDataLossLogActivity.class);
            intent.putExtra("NOTE_GUID_EXTRA", noteGuid);
            intent.putExtra("IS_LINKED_EXTRA", linked);
            intent.putExtra("ERROR_CODE_EXTRA", errorCode);
            intent.putExtra("ERROR_PARAM_EXTRA", errorParam);
            return intent;
        }

        public SendDataLossLogIntentBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public SendDataLossLogIntentBuilder setErrorParam(String errorParam) {
            this.errorParam = errorParam;
            return this;
        }

        public SendDataLossLogIntentBuilder setLinked(boolean linked) {
            this.linked = linked;
            return this;
        }

        public SendDataLossLogIntentBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
