/*
 * One group of shared items with its key and title, plus the available sort fields.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem

data class MessageAttachmentGroup(
        val items: List<SharedWithMeItem>,
        val key: String,
        val title: String
) {
    enum class SortField(val gaLabel: String) {
        DATE_SHARED("share_date"),
        TITLE("title"),
        USER("shared_by")
    }

    /**
     * Item count plus one, so three items give 4.
     */
    val size = items.size + 1
}
