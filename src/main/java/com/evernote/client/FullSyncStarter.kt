package com.evernote.client

import io.reactivex.functions.Consumer

// Throws when the manual sync could not be started
internal class FullSyncStarter<T>(private val syncManager: SyncManager) : Consumer<T> {

    /**
     * Starts a manual full sync on every item; check throws IllegalStateException when startSync
     * returns false.
     */
    override fun accept(disposable: T) {
        val started = syncManager.startSync(SyncService.SyncOptions(SyncService.SyncType.MANUAL), "FullSyncObservable")
        check(started) { "For some reason the sync couldn't be started" }
    }
}
