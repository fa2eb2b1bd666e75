/*
 * Swaps the task's old resource for the new attachment in the composer; only if that succeeds, it
 * adds the new size, subtracts the old size and refreshes last activity.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentCreateTaskReplaceTask(private val task: AttachmentCreateTask?, private val attachment: Attachment?) : Runnable {

    override fun run() {
        val fragment = task!!.fragment
        if (fragment.composer.replaceAttachment(task.getOldResource(), attachment!!)) {
            fragment.addNoteAttachmentSize2(attachment.mMime, attachment.mLength)
            fragment.minusNoteAttachmentSize2(task.getOldResource()!!.mMime, task.size)
            fragment.refreshLastActivity()
        }
    }
}
