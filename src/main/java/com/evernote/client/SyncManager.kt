package com.evernote.client

import io.reactivex.Observable

interface SyncManager {
    fun setSyncState(event: SyncBroadcast, started: Boolean)
    fun observeSyncEvents2(): Observable<SyncBroadcast>
    fun observeSyncPending(): tn.a0_2<Boolean>
    fun isSyncRunning(): Boolean
    fun postSyncEvent(event: SyncBroadcast)
    /**
     * Returns false when the sync could not be started.
     */
    fun startSync(syncOptions: SyncService.SyncOptions, trigger: String): Boolean
}
