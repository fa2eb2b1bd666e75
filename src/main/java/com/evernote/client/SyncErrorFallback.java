/*
 * RxJava error mapper: it logs the throwable and returns the captured account, so the stream goes
 * on with that account.
 */
package com.evernote.client;

import io.reactivex.functions.Function;

class SyncErrorFallback implements Function {
    final BaseAccount fallbackAccount;

    /**
     * The first argument is not kept.
     */
    SyncErrorFallback(final SyncCallback _self, BaseAccount account) {
        this.fallbackAccount = account;
    }

    @Override
    public Object apply(Object o) {
        SyncService.LOGGER.error("Sync error", (Throwable)o);
        return fallbackAccount;
    }
}
