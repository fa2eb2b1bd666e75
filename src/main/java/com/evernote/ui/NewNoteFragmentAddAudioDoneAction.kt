/*
 * Runs when the audio attachment task completes: first the optional follow-up runnable, then a
 * progress hide whose exceptions are printed rather than thrown.
 */
package com.evernote.ui

import io.reactivex.functions.Action as ThrowingRunnable

internal class NewNoteFragmentAddAudioDoneAction(private val mc: NewNoteFragmentAddAudioTask?) : ThrowingRunnable {
    override fun run() {
        val fragment = mc!!.outer!!.fragment
        val after = mc.outer!!.runnable
        after?.run()
        try {
            fragment.hideProgress()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
