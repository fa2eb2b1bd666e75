/*
 * Finishes the recording and builds an audio attachment, MPEG for a SuperNoteFragment and AMR
 * otherwise. If the note size limit is exceeded, the uri goes to the fragment's oversized handler
 * and the follow-up runnable and progress hide run at once. Otherwise an insert block is placed
 * when the composer is rich text, and the attachment task runs with
 * NewNoteFragmentAddAudioDoneAction doing that cleanup on completion. An IOException logs, shows
 * an error toast and does the same cleanup. After these paths, feature use is recorded and a
 * visible keyboard flag is cleared.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import com.evernote.help.HelpUtils
import java.io.IOException

internal class NewNoteFragmentAddAudioTask(internal val outer: NewNoteFragmentStopRecordTask?, private val uri: Uri?, private val title: String?, private val length: Long) : Runnable {

    override fun run() {
        val fragment = outer!!.fragment
        fragment.audioRecorder.finishRecording()
        try {
            val mime = if (fragment is SuperNoteFragment) "audio/mpeg" else "audio/amr"
            val attachment = Attachment(fragment.appContext, uri, 2, title, mime, length, null, null)
            if (fragment is SuperNoteFragment) {
                // Only a SuperNoteFragment's recorder mark is copied onto the attachment.
                attachment.setMark(fragment.audioRecorder.getMark())
            }
            // Past the size limit the recording is handed off instead of being inserted into the note.
            if (FileUtils2.isNoteSizeExceeded(fragment.account.info(), fragment.noteSize, fragment.quotaContext())) {
                fragment.handleOversizedAttachment(uri)
                val after = outer.runnable
                after?.run()
                try {
                    fragment.hideProgress()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                (fragment.composer as? RichTextComposerCe)?.ceJsBridge?.placeInsertBlock()

                // Cleanup is deferred to completion of the attachment task, so progress stays
                // visible until insertion finishes.
                fragment.createAttachmentTask(attachment).subscribe(NewNoteFragmentAddAudioDoneAction(this))
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.error("Failed to add attachment", e)
            ToastUtils.showMessageWithGravity(R.string.unknown_error, 1, 0)
            val after = outer.runnable
            after?.run()
            try {
                fragment.hideProgress()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        HelpUtils.onFeatureUsed(fragment.appContext, "fd_new_audio")
        // The flag is turned off before pending changes are applied.
        if (fragment.isKeyboardVisible) {
            fragment.isKeyboardVisible = false
            fragment.applyPendingChanges()
        }
        NewNoteFragment.LOG.info("########### audio save and added", null)
    }
}
