/*
 * Once the note save completes, hides progress and starts the prepared share intent, but only
 * while the fragment is attached.
 */
package com.evernote.ui

internal class NewNoteFragmentWorkChatShareLauncher(private val outer: NewNoteFragmentWorkChatShareSaveCallback?) : Runnable {
    override fun run() {
        if (outer!!.outer!!.fragment.isAttachedToActivity) {
            outer.outer!!.fragment.hideProgress()
            outer.outer.fragment.startActivity(outer.intent)
        }
    }
}
