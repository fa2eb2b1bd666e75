/*
 * Sends sync events out along two routes: a Rx relay for in-process observers and, when an event
 * builds an intent, an Android broadcast. setSyncState is the single entry point: it may update
 * the account's stored sync status, refreshes counts on chunk completion, then publishes the
 * event. observeSyncEvents and observeSyncPending both read from the same relay. A PublishRelay
 * does not replay, so subscribers only see events posted after they subscribe.
 */
package com.evernote.client

import app.broadcast.sendEvernoteBroadcast
import app.broadcast.sendOrderedEvernoteBroadcast
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import com.evernote.util.AppComponents
import io.reactivex.Observable
import io.reactivex.Single
import logging.Logger2 as Logger
class SyncEventDispatcher : SyncManager {

    /**
     * Serialized so that accept can be called from the sync thread and from other callers without
     * breaking the relay's emission order.
     */
    private val eventRelay = PublishRelay.create<SyncBroadcast>().toSerialized()

    override fun setSyncState(event: SyncBroadcast, ordered: Boolean) {
        Logger.d("sendSyncEvent $event")

        // The stored status is changed only on the sync thread or for silent events. Progress
        // events from any other thread are just logged, so they cannot overwrite the status.
        if (SyncService.isSyncThread() || event.silent) {
            if (event is SyncBroadcast.ProgressProvider) {
                val listViewState = event.progress
                Logger.i("sendSyncEvent, change sync status $listViewState")
                event.account?.info()?.syncStatus = listViewState
            }
        } else if (event is SyncBroadcast.ProgressProvider) {
            Logger.i("sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}")
        }

        if (event is SyncBroadcast.ChunkDone) {
            Evernote.refreshCounts(event.account, true)
        }

        // Relay observers get every event, including ones whose buildIntent returns null and so
        // are never broadcast.
        eventRelay.accept(event)
        event.buildIntent()?.let { intent ->
            AppComponents.accountManager().apply { addAccountExtraToIntent(intent, event.account) }
            val context = Evernote.getAppContext()
            // postSyncEvent always passes false, so only direct callers of setSyncState can
            // request an ordered broadcast.
            if (ordered) {
                context.sendOrderedEvernoteBroadcast(intent)
            } else {
                context.sendEvernoteBroadcast(intent)
            }
        }
    }

    /**
     * Yields the first relay event that passes SyncEventTypeFilter, after SyncDelayMapper has run
     * on it. The chain is subscribed on the io scheduler.
     */
    override fun observeSyncPending(): Single<Boolean> =
        observeSyncEvents()
            .filter(SyncEventTypeFilter)
            .map(SyncEventPassThrough)
            .subscribeOn(Schedulers.io())
            .flatMap(SyncDelayMapper(this))
            .firstOrError()

    override fun postSyncEvent(event: SyncBroadcast) {
        setSyncState(event, false)
    }

    override fun isSyncRunning(): Boolean = SyncService.isRunning()

    override fun observeSyncEvents(): Observable<SyncBroadcast> = eventRelay

    override fun startSync(syncOptions: SyncService.SyncOptions, operation: String): Boolean {
        return SyncService.startSync(syncOptions, operation)
    }

    override fun notifyManualSync() {
        // Sent unordered through postSyncEvent, using the account manager's current account.
        postSyncEvent(SyncBroadcast.SyncStarted(AppComponents.accountManager().account))
    }
}
