/*
 * Casts each item to SyncBroadcast, throwing ClassCastException otherwise, and returns it
 * unchanged.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal object SyncEventPassThrough : Function<Any, Any> {
    override fun apply(o: Any): Any = o as SyncBroadcast
}
