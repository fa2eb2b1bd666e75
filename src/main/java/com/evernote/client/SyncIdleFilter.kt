/*
 * Lets a tick through only while the parent's sync manager reports that no sync is running.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal class SyncIdleFilter constructor(private val parent: SyncDelayMapper) : Predicate<Long> {
    override fun test(ignore: Long): Boolean {
        return !parent.syncManager.isSyncRunning()
    }
}
