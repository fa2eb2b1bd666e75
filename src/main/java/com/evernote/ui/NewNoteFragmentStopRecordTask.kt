/*
 * Stops an audio recording on the calling thread: waits for the note to load, saves the recorder
 * output, then checks the file. A missing or empty file posts a progress-hiding task to the
 * fragment's handler and runs the optional runnable directly. A good file has its size added to
 * the note tally and posts NewNoteFragmentAddAudioTask, which later runs the runnable.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.AppPreferences
import com.obnevio.supernote.note.SuperNoteFragment
import java.io.File
import java.text.DateFormat
import java.util.Date

internal class NewNoteFragmentStopRecordTask(internal val fragment: NewNoteFragment<*>, internal val runnable: Runnable?) : Runnable {
    override fun run() {
        // A test preference delays the stop by 3000 ms.
        if (AppPreferences.TestPreferences.ceDelayStopRecord.value()) {
            try {
                Thread.sleep(3000)
            } catch (Ignored: InterruptedException) {
            }

        }
        val amrFile: File?
        try {
            fragment.awaitNoteLoaded()
            amrFile = fragment.audioRecorder.saveRecording(fragment.appContext)
        } catch (e: Exception) {
            // If the load or save throws, the error is handled and the runnable runs before
            // returning, so nothing is posted.
            fragment.handleRecordError2()
            NewNoteFragment.LOG.error("stopRecord exception", e)
            runnable?.run()

            return
        }

        if (amrFile != null && amrFile.exists()) {
            fragment.attachmentUri = Uri.fromFile(amrFile)
            val fileSize = amrFile.length()
            // A zero-length file is rejected even though it exists.
            if (fileSize <= 0) {
                NewNoteFragment.LOG.error("Audio file length is 0, aborting", null)
                fragment.mHandler.post(NewNoteFragmentStopRecordEmptyFileTask(this))

                runnable?.run()

                return
            }

            NewNoteFragment.LOG.info("########## created new audio file=" + fragment.attachmentUri, null)
            fragment.addNoteAttachmentSize2(if (fragment is SuperNoteFragment) "audio/mpeg" else "audio/amr", fileSize)
            // A SuperNoteFragment uses the file name as title; other fragments use the current
            // date and time.
            val title = if (fragment is SuperNoteFragment) amrFile.name else DateFormat.getDateTimeInstance().format(Date())
            androidx.appcompat.app.a_2.s("Setting title to: ", title, NewNoteFragment.LOG, null)
            val amrUri = fragment.attachmentUri
            // The field is cleared once its value is copied, so only the posted add task holds the
            // uri.
            fragment.attachmentUri = null
            fragment.mHandler.post(NewNoteFragmentAddAudioTask(this, amrUri, title, fileSize))

        } else {
            NewNoteFragment.LOG.error("Failed to retrieve audio amr file", null)
            fragment.mHandler.post(NewNoteFragmentStopRecordNoFileTask(this))

            runnable?.run()

        }
    }
}
