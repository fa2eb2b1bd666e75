package com.evernote.util

import com.evernote.client.SyncManager

/**
 * Sync entry point of the app component: the app's sync manager.
 */
interface SyncUtils {
    fun syncManager(): SyncManager
}
