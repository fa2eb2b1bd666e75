/*
 * Scheduled job that starts the message polling sync action. It runs for the account named in the
 * job extras, or the active or default account when none is named. It always reports success, even
 * though the work only starts asynchronously.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AppComponents;

import logging.Logger2;

public class MessagePollJob extends Job {

    private static final Logger2 LOGGER = new Logger2("MessagePollSyncJob", null);

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        BaseAccount acct = AppComponents.accountManager().getAccountFromExtras(params.a());
        MessageSyncService.startServiceAction((acct == null) ? AppComponents.accountManager().getActiveAccountOrDefault() : acct, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);
        return Job.Result.SUCCESS;
    }
}
