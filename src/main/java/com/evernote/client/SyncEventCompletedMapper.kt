/*
 * Ignores the tick value and yields true only for a SyncDone broadcast whose success flag is set.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal class SyncEventCompletedMapper constructor(private val syncEvent: SyncBroadcast) : Function<Long, Boolean> {

    override fun apply(ignore: Long): Boolean {
        return syncEvent is SyncBroadcast.SyncDone && syncEvent.success
    }
}
