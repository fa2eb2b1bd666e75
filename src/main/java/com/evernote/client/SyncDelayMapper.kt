/*
 * Turns a sync broadcast into a stream that emits 0 at once and then ticks every 20 ms. Only ticks
 * seen while no sync is running pass, and each becomes whether the event was a successful
 * SyncDone.
 */
package com.evernote.client

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class SyncDelayMapper constructor(val syncManager: SyncManager) : Function<Any, Observable<Boolean>> {

    override fun apply(o: Any): Observable<Boolean> {
        val syncEvent = o as SyncBroadcast
        return Observable.interval(20L, TimeUnit.MILLISECONDS).startWith(0L)
            .filter(SyncIdleFilter(this))
            .map(SyncEventCompletedMapper(syncEvent))
    }
}
