/*
 * Picks a grouper for the order's sort field and returns its groups. User sorting groups by
 * sender, date sorting by month, and title sorting by attachment type.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

class NoteGroupCreator(private val context: Context, private val messageUtil: MessageUtil) {

    fun createGroups(filterText: String, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {
        // A new grouper is built on each call, so no grouper state carries over between calls.
        val delegate = when(order.sortField) {
            MessageAttachmentGroup.SortField.USER -> UserGrouper(context, messageUtil)
            MessageAttachmentGroup.SortField.DATE_SHARED -> DateGrouper(messageUtil)
            MessageAttachmentGroup.SortField.TITLE -> NoteTypeGrouper(context, messageUtil)
        }

        return delegate.groupItems(filterText, order, filterItem)
    }
}
