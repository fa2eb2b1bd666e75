package com.evernote.android.ce.input

import androidx.core.util.Pools

/**
 * Keeps at most 32 idle events. Releases beyond that are dropped and left to the garbage
 * collector.
 */
val pool: Pools.Pool<InputConnectionHandler> = Pools.SynchronizedPool(32)

fun Collection<InputConnectionHandler>.releaseAll() {
    for (ice in this) {
        try {
            pool.release(ice)
        } catch (e: IllegalStateException) {
            // the event is already in the pool
        }
    }
}
