package com.evernote.ui

import com.evernote.note.composer.Attachment
import tn.TaskAction
import tn.TaskCallback

/**
 * Counts the new attachment's size, refreshes activity, then signals the task chain to continue.
 */
internal class AttachmentCreateTaskSizeAction(private val task: AttachmentCreateTask?, private val attachment: Attachment?) : TaskAction {
    override fun execute(callback: TaskCallback) {
        task!!.fragment.addNoteAttachmentSize2(attachment!!.mMime, attachment.mLength)
        task.fragment.refreshLastActivity()
        callback.onComplete()
    }
}
