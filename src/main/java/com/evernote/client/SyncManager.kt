package com.evernote.client

import io.reactivex.Observable
import io.reactivex.Single

interface SyncManager {
    fun setSyncState(event: SyncBroadcast, started: Boolean)
    fun observeSyncEvents(): Observable<SyncBroadcast>
    fun observeSyncPending(): Single<Boolean>
    fun isSyncRunning(): Boolean
    fun postSyncEvent(event: SyncBroadcast)
    /**
     * Returns false when the sync could not be started.
     */
    fun startSync(syncOptions: SyncService.SyncOptions, trigger: String): Boolean
    /**
     * Tells listeners that the user asked for a sync by hand.
     */
    fun notifyManualSync()
}
