package com.evernote.client

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class SyncDelayMapper constructor(val syncManager: SyncManager) : Function<Any, Any> {

    override fun apply(o: Any): Any {
        val syncEvent = o as SyncBroadcast
        // Polls every 20 ms starting with 0, keeps ticks while no sync runs, then maps to success
        // of the event.
        return Observable.W(20L, TimeUnit.MILLISECONDS).s0(0L)
            .J(SyncIdleFilter(this))
            .Z(SyncEventCompletedMapper(syncEvent))
    }
}
