/*
 * RxJava consumer that takes an emitted account, removes it from the syncing-accounts set, and
 * broadcasts its sync-completed event, both while holding SyncService.sLock so other holders of
 * that lock see them together.
 */
package com.evernote.client;

import io.reactivex.functions.Consumer;

class AccountRemovalConsumer implements Consumer {
    AccountRemovalConsumer(final SyncCallback _self) {}

    @Override
    public void accept(Object o) throws Exception {
        final BaseAccount account = (BaseAccount)o;
        synchronized (SyncService.sLock) {
            SyncService.sSyncingAccounts.remove(account);

            // Notify listeners that the account's sync has completed
            SyncService.broadcastSyncEvent(new SyncBroadcast.AccountSyncCompleted(account), false);
        }
    }
}
