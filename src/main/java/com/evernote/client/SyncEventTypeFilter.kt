/*
 * Passes only SyncDone and SyncError broadcasts; any other input type throws ClassCastException.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal object SyncEventTypeFilter : Predicate<Any> {
    override fun test(o: Any): Boolean {
        return (o as SyncBroadcast) is SyncBroadcast.SyncDone || o is SyncBroadcast.SyncError
    }
}
