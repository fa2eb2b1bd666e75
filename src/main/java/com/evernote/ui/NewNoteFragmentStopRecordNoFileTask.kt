/*
 * Hides the fragment's progress; posted when no recording file exists.
 */
package com.evernote.ui

internal class NewNoteFragmentStopRecordNoFileTask(private val outer: NewNoteFragmentStopRecordTask?) : Runnable {
    override fun run() {
        outer!!.fragment.hideProgress()
    }
}
