/*
 * Scheduled job that starts the message send sync action. It runs for the account named in the job
 * extras, or the active or default account when none is named. It always reports success once the
 * service action is started.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AppComponents;

import logging.Logger2;

public class MessageSendJob extends Job {
    
    private static final Logger2 LOGGER = new Logger2("MessageSyncJob", null);


    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        BaseAccount acct = AppComponents.accountManager().getAccountFromExtras(params.a());
        MessageSyncService.startServiceAction((acct == null) ? AppComponents.accountManager().getActiveAccountOrDefault() : acct, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        return Job.Result.SUCCESS;
    }
}
