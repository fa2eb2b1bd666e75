/*
 * Callable that takes an account off SyncService's pending set and then syncs it, returning the
 * account so a stream can pass it on.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncCompletionTask implements Callable {
    final BaseAccount account;
    final SyncCallback owner;

    SyncCompletionTask(final SyncCallback _self, BaseAccount account) {
        this.owner = _self;
        this.account = account;
    }

    @Override
    public Object call() throws Exception {
        synchronized (SyncService.sLock) {
            // The lock covers only the removal. The sync below runs without it, so other accounts
            // can be queued meanwhile.
            SyncService.sPendingAccounts.remove(this.account);
        }
        // The "messages" extra of the owner's intent defaults to true when absent.
        SyncService.syncAccount(this.owner.service, this.account, this.owner.context, this.owner.intent.getBooleanExtra("messages", true));
        return this.account;
    }
}
