/*
 * Writes the user's reminder-email setting to the server on a background thread and reports
 * success as a Boolean. The first argument chooses daily emails or none. The task syncs the
 * timezone, sends the setting over a sync connection, then resets the account's backoff and runs a
 * session sync. Once the connection has been obtained, the finally shuts it down on every path.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import types.EmailDigestFrequency;
import app.thrift.messages.UserSetting;

import logging.Logger2;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.util.ReminderUtil;

public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean> {
    protected static final Logger2 log = Logger2.forClass(EmailDigestTask.class);
    private AppAccountInfo account;
    private Context context;

    public EmailDigestTask(Context context, AppAccountInfo account) {
        // Keeps only the application context, so the task does not hold on to the caller's context
        // while it runs.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected Boolean doInBackground(Boolean... checked) {
        ClientHolder syncClient = null;
        // With no argument there is nothing to write, so the task returns FALSE without any
        // network call.
        if (checked != null && checked.length != 0) {
            // Unboxing a null first element throws inside the try, which ends in FALSE.
            boolean shouldReceiveDailyTasks = checked[0];
            try {
                log.debug("writing: " + shouldReceiveDailyTasks + " to server", null);
                EvernoteSession session = EvernoteService.getSession2(context, account);
                ReminderUtil.syncTimezone(account.getAccount(), session);
                syncClient = session.getSyncConnection();
                ((notestore.NoteStoreClient) syncClient.getClient()).updateUserSetting(session.getAuthenticationToken(),
                        UserSetting.RECEIVE_REMINDER_EMAIL,
                        shouldReceiveDailyTasks ? EmailDigestFrequency.SEND_DAILY_EMAIL.toString() : EmailDigestFrequency.DO_NOT_SEND.toString());

                // Failures of the follow-up sync are only logged. The setting is already written
                // by then, so the result stays TRUE.
                try {
                    account.setBackoffTime(0L);
                    SyncService.syncSession(EvernoteService.getSession2(context, account));
                } catch (Exception e) {
                    log.error("failed to write preferences from user: ", e);
                }

                log.debug("writing done", null);
                Boolean result = Boolean.TRUE;
                return result;
            } catch (Exception e) {
                log.error("unable to save preference...", e);
                Boolean result = Boolean.FALSE;
                return result;
            } finally {
                // syncClient is still null if getting the session or syncing the timezone failed,
                // so there is nothing to shut down.
                if (syncClient != null) {
                    syncClient.shutdown();
                }

            }
        } else {
            return Boolean.FALSE;
        }
    }
}
