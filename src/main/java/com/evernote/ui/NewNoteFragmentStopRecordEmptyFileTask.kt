/*
 * Hides the fragment's progress; posted when the saved recording file has zero length.
 */
package com.evernote.ui

internal class NewNoteFragmentStopRecordEmptyFileTask(private val outer: NewNoteFragmentStopRecordTask?) : Runnable {
    override fun run() {
        outer!!.fragment.hideProgress()
    }
}
