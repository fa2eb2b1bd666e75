/*
 * Shows a dialog telling the user that a note failed to upload, based on the note's row in
 * data_loss_reports. runOnExecutor submits a background task from createShowDialogTask, which
 * reads that row. Unless the user opted out, it starts this activity on the UI thread with the
 * stored error code and parameter as extras. Send forwards those extras to SendDataLossLogActivity
 * and closes; cancel only closes. The static isVisible flag and SendDataLossLogActivity.isVisible
 * stop this dialog from opening while a copy of it or the send-logs dialog is showing.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import query.ProviderQuery;
import errors.ErrorCode;

import com.evernote.messages.MessageTypes;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.BackgroundExecutors;
import com.obnevio.evertask.R;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

public class UpsyncFailureDialogActivity extends MaterialDialogActivity {

    protected static boolean isVisible;

    private boolean mSetVisible;

    /**
     * Returns a no-op when the feature check is enabled or a dialog is already visible. Note that
     * visibility is checked when the task is built, not when it runs.
     */
    public static Runnable createShowDialogTask(final EvernoteFragmentActivity activity, final String noteGuid, final boolean isLinked) {

        if (AppComponents.features().isEnabled()) {
            return DisplayUtils.noOpRunnable;
        }

        if (isVisible) {
            return DisplayUtils.noOpRunnable;
        }

        return new Runnable() {

            @Override
            public void run() {
                Cursor cur = null;
                try {

                    // Queries the database directly with the guid as a bound argument; only the
                    // first matching row is used, and no row means no dialog.
                    cur = com.evernote.provider.ProviderQueries.query("data_loss_reports")
                            .select("error_code", "param", "do_not_prompt_user")
                            .where("guid=?")
                            .whereArgs(noteGuid)
                            .query(activity.getAccount().getDatabase().getWritableDatabase());

                    if (cur == null) {
                        return;
                    }
                    if (cur.moveToFirst()) {

                        // SendDataLossLogActivity sets this after a send attempt; a value of 1
                        // suppresses the dialog for this note.
                        boolean doNotPrompt = cur.getInt(cur.getColumnIndex("do_not_prompt_user")) == 1;
                        if (doNotPrompt) {
                            return;
                        }

                        // findByValue maps the stored integer back to the enum. If it yields null,
                        // the builder leaves the error code extra null.
                        ErrorCode errorCode = ErrorCode.findByValue(cur.getInt(cur.getColumnIndex("error_code")));
                        String errorData = cur.getString(cur.getColumnIndex("param"));

                        final Intent intent = new UpsyncFailureIntentBuilder()
                                .setNoteGuid(noteGuid)
                                .setLinked(isLinked)
                                .setErrorCode(errorCode)
                                .setErrorParam(errorData)
                                .buildIntent(activity);

                        // The query runs on the executor thread, so starting the activity is
                        // posted back to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to fetch sync error table", e);
                    return;
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        };
    }

    /**
     * Synchronized on the class, so concurrent callers build and submit tasks one at a time. Any
     * failure, including an executor refusing the task, is only logged.
     */
    public static synchronized void runOnExecutor(EvernoteFragmentActivity act, String noteGuid, boolean isLinked) {
        try {
            Executor executor = BackgroundExecutors.discardingExecutor;
            Runnable task = createShowDialogTask(act, noteGuid, isLinked);
            ((ThreadPoolExecutor) executor).execute(task);
        } catch (Throwable t) {
            LOGGER.error(t, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.upsync_failure_dlg_title);
        setMessage(R.string.upsync_failure_dlg_body);

        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean visible = isVisible;
                // Copies the four extras into the send-logs intent before finishing. The error
                // code travels as the enum name string stored by UpsyncFailureIntentBuilder.
                startActivity(new SendDataLossLogActivity.SendDataLossLogIntentBuilder()
                        .setNoteGuid(getIntent().getStringExtra("NOTE_GUID_EXTRA"))
                        .setLinked(getIntent().getBooleanExtra("IS_LINKED_EXTRA", false))
                        .setErrorCode(getIntent().getStringExtra("ERROR_CODE_EXTRA"))
                        .setErrorParam(getIntent().getStringExtra("ERROR_PARAM_EXTRA"))
                        .buildIntent(UpsyncFailureDialogActivity.this));
                finish();
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes at once if this dialog or the send-logs dialog is already showing. Only the
        // instance that set the flag clears it in onStop.
        if (isVisible || SendDataLossLogActivity.isVisible) {
            finish();
            return;
        }
        isVisible = true;
        mSetVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSetVisible) {
            isVisible = false;
            mSetVisible = false;
        }
    }

    public static class UpsyncFailureIntentBuilder {

        private String noteGuid;
        private String errorCode;
        private String errorParam;
        private boolean linked;

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, UpsyncFailureDialogActivity.class);
            intent.putExtra("NOTE_GUID_EXTRA", noteGuid);
            intent.putExtra("IS_LINKED_EXTRA", linked);
            intent.putExtra("ERROR_CODE_EXTRA", errorCode);
            intent.putExtra("ERROR_PARAM_EXTRA", errorParam);
            return intent;
        }

        /**
         * Stores the enum name, for example DATA_CONFLICT, which SendDataLossLogActivity later
         * puts in the ticket subject. A null code leaves the field unchanged.
         */
        public UpsyncFailureIntentBuilder setErrorCode(ErrorCode errorCode) {
            if (errorCode != null) {
                this.errorCode = errorCode.name();
            }

            return this;
        }

        public UpsyncFailureIntentBuilder setErrorParam(String errorParam) {
            this.errorParam = errorParam;
            return this;
        }

        public UpsyncFailureIntentBuilder setLinked(boolean linked) {
            this.linked = linked;
            return this;
        }

        public UpsyncFailureIntentBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
