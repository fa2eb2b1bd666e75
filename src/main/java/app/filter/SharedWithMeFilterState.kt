/*
 * Holds attachment senders and whether a show-all button appears; EMPTY_STATE has no senders and
 * hides it.
 */
package app.filter

import com.evernote.messaging.notesoverview.AttachmentSender

data class SharedWithMeFilterState(
    val attachmentSenders: List<AttachmentSender>,
    val showShowAllButton: Boolean
) {

    companion object {
        val EMPTY_STATE = SharedWithMeFilterState(emptyList(), false)
    }

}
