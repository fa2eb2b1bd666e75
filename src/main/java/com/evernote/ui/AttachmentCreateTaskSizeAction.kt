/*
 * Completable source that adds the attachment's mime and length to the note's size tally,
 * refreshes last activity, then completes the subscriber.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class AttachmentCreateTaskSizeAction(private val task: AttachmentCreateTask?, private val attachment: Attachment?) : CompletableOnSubscribe {
    override fun subscribe(callback: CompletableEmitter) {
        task!!.fragment.addNoteAttachmentSize2(attachment!!.mMime, attachment.mLength)
        task.fragment.refreshLastActivity()
        callback.onComplete()
    }
}
