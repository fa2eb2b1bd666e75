package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.SharedWithMeItem

/**
 * Inputs to the shared-with-me screen; each case carries only the data its change needs.
 */
sealed class SharedWithMeAction {
    data class ItemClick(val item: SharedWithMeItem?) : SharedWithMeAction()
    data class ChangeSortOrder(val reverse: Boolean) : SharedWithMeAction()
    data class ChangeOrderType(val orderType: MessageAttachmentGroup.SortField) : SharedWithMeAction()
    data class ChangeFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem) : SharedWithMeAction()
    data class RunSearch(val searchTerm: String) : SharedWithMeAction()
    /**
     * A single instance, because clearing takes no arguments.
     */
    object Clear : SharedWithMeAction()
}
