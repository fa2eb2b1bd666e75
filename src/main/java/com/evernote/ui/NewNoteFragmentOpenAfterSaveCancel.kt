/*
 * Hides the save progress after an unaccepted save result, but only if the fragment is still
 * attached.
 */
package com.evernote.ui

internal class NewNoteFragmentOpenAfterSaveCancel(private val outer: NewNoteFragmentOpenAfterSaveCallback?) : Runnable {
    override fun run() {
        if (outer!!.fragment.isAttachedToActivity) {
            outer.fragment.hideProgress()
        }
    }
}
