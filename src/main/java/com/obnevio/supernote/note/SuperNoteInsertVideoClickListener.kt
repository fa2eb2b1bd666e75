/*
 * On a video-insert tap, records "insert_block_video", then opens the editor dialog on the UI
 * thread through SuperNoteDialogRunnable.
 */
package com.obnevio.supernote.note

import android.view.View

class SuperNoteInsertVideoClickListener(private val fragment: SuperNoteFragment) : View.OnClickListener {
    override fun onClick(video: View?) {
        fragment.trackBlockSelection("insert_block_video")
        fragment.requireActivity().runOnUiThread(SuperNoteDialogRunnable(fragment))
    }

}
