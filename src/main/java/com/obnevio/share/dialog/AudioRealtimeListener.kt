package com.obnevio.share.dialog

import android.os.Handler
import android.os.Looper
import io.reactivex.functions.Consumer

/**
 * Receives the (space guid, notebook guid) of the shared note and updates the share sheet's
 * homepage entry on the main thread: a note in a co-space is checked against the homepage
 * configuration, any other note has the entry hidden (see [ShareNoteDialog.updateHomepageVisibility]).
 */
class AudioRealtimeListener(private val guid: String) : Consumer<Pair<String, String>> {

    override fun accept(spaceAndNotebook: Pair<String, String>) {
        val inSpace = spaceAndNotebook.first.isNotEmpty()
        Handler(Looper.getMainLooper()).post {
            // The sheet may have been closed while the lookup ran.
            if (ShareNoteDialog.instance != null) {
                ShareNoteDialog.updateHomepageVisibility(guid, !inSpace)
            }
        }
    }
}
