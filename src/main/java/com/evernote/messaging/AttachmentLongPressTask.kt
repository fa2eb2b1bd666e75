package com.evernote.messaging

import android.os.AsyncTask
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.View
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import messages.Attachment2
import messages.AttachmentType

/**
 * Long press on a note or notebook of a chat: copies its link (a note's link is looked up in the
 * background; a notebook, or a note whose link cannot be had, gives its title), the same way a
 * long press on a message copies the message text.
 */
class AttachmentLongPressTask(
    private val fragment: MessageThreadChatFragment,
    private val attachment: Attachment2,
    private val view: View
) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? {
        if (attachment.getType() == AttachmentType.NOTE && attachment.getGuid() != null) {
            try {
                val link = fragment.getAccount().noteHelper.getNoteLinkUrlAsync(attachment.getGuid()).blockingGet()
                if (!TextUtils.isEmpty(link)) {
                    return link
                }
            } catch (e: Exception) {
                MessageThreadAdapter.LOG.warning("AttachmentLongPressTask: no link for " + attachment.getGuid(), e)
            }
        }
        return attachment.getTitle()
    }

    override fun onPostExecute(text: String?) {
        var copied = false
        if (!TextUtils.isEmpty(text)) {
            val clipboardManager: ClipboardManager? = SystemServices.getClipboardManager(view.context)
            if (clipboardManager != null) {
                clipboardManager.text = text
                copied = true
            }
        }
        ToastUtils.showMessage(if (copied) R.string.clipboard_copy_success else R.string.operation_failed, 0, 0)
    }
}
