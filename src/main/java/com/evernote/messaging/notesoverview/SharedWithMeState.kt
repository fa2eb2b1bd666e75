/*
 * Immutable snapshot of what the shared-with-me screen renders: grouped attachments and their
 * order, the selected filter, showFle, loading, and separate flags for the empty and filter-empty
 * states.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

data class SharedWithMeState(
        val attachmentGroups: List<MessageAttachmentGroup>,
        val order: MessageAttachmentGroupOrder,
        val renderedFilterItem: RenderedFilterItem?,
        val showEmptyState: Boolean,
        val showFilterEmptyState: Boolean,
        val showFle: Boolean,
        val isContentLoading: Boolean
) {
    data class RenderedFilterItem(
            val filterItem: SharedWithMeFilterFragment.ShareFilterItem?
    )
}
