package com.evernote.messaging.notesoverview

internal class HideLoadingRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        // Posted to the fragment handler so the header update runs on that handler's thread later.
        fragment.handler.post {
            if (fragment.searchManager.isSearchOpen()) {
                fragment.updateSearchHeader(false)
            }
        }
    }
}
