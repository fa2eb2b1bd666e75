/*
 * Renames an attachment from a one-line text dialog, keeping the old file extension. It pre-fills
 * the dialog with the current base name. On confirm it writes the new name to the database on an
 * IO thread through RenameResourceSubscriber. Back on the main thread, it updates the attachment
 * and the editor, then closes the dialog. A failed write is turned into -1, which skips the local
 * update but still dismisses.
 */
package com.obnevio.supernote.views

import android.content.Context
import app.talrolin.RichTextActions
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RenameAttachmentDialog(
    private val noteGuid: String,
    private val attachment: Attachment?,
    private val noteAttachment: Boolean,
    context: Context,
    dispatcher: RichTextActions
) : TextInputDialog(context, dispatcher) {

    override fun getDefaultText(): String? {
        // For example, "report.final.pdf" pre-fills as "report.final". With no attachment there is
        // no default text.
        return attachment?.mFileName?.substringBeforeLast(".")
    }

    override fun confirmRename(input: String) {
        // Empty input is ignored and the dialog stays open.
        if (input.isEmpty()) {
            return
        }
        val oldName = attachment?.mFileName
        // The old extension is appended again: typing "notes" for "a.pdf" gives "notes.pdf". An
        // old name without a dot takes the input unchanged.
        val newName = if (oldName?.contains('.') == false) input else "$input.${oldName?.substringAfterLast(".")}"
        // An unchanged name closes the dialog without touching the database.
        if (NullSafeStrings.contentEquals(attachment?.mFileName, newName)) {
            dismiss()
            return
        }

        (attachment?.let { Observable.create(RenameResourceSubscriber(noteAttachment, newName, noteGuid, it)) }
            ?: Observable.just(0))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
            .subscribe {
                // The local name and editor update are applied for any emitted count, but not
                // when the error code was emitted.
                if (it != -1 && attachment is AttachmentCe) {
                    // The name is set locally only for AttachmentCe instances, after the write has
                    // succeeded.
                    attachment.mFileName = newName
                    dispatcher?.sendAttachmentUpdates(listOf(attachment), noteAttachment, true, true, newName)
                }
                dismiss()
            }
    }

    override fun getMaxLength(): Int = -1

    override fun isMultiline(): Boolean = false

    override fun getTitleId(): Int = R.string.rename_attach_title

    override fun getHintId(): Int = R.string.create_task_hint

    override fun getConfirmTextId(): Int = R.string.done

    override fun getCancelTextId(): Int = R.string.create_task_cancel
}
