/*
 * Queues work on the fragment's handler: once it runs, the search header is updated with false,
 * but only while the search manager is in search mode.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.getHandler
import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.getSearchManager
import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.updateSearchHeader

internal class HideLoadingRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        // The check runs when the posted block runs, not when run is called.
        fragment.getHandler().post {
            if (fragment.getSearchManager().isSearchMode) {
                fragment.updateSearchHeader(false)
            }
        }
    }
}
