/*
 * Once saving is done and the fragment is still attached, hides progress and opens the gallery or
 * the attachment itself.
 */
package com.evernote.ui

internal class NewNoteFragmentOpenAfterSaveTask(private val outer: NewNoteFragmentOpenAfterSaveCallback?) : Runnable {
    override fun run() {
        if (outer!!.fragment.isAttachedToActivity) {
            outer.fragment.hideProgress()
            if (outer.useGallery) {
                // A negative index is clamped, so -1 opens at position 0.
                outer.fragment.openGallery(outer.uri, if (outer.index < 0) 0 else outer.index)
            } else {
                outer.fragment.openAttachment(outer.uri)
            }
        }
    }
}
