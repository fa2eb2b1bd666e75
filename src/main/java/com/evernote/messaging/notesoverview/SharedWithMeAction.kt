/*
 * Sealed set of user intents for the shared-with-me screen: opening an item, which may be null,
 * sort direction and field changes, filter selection, search text and a clear request.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.SharedWithMeItem

sealed class SharedWithMeAction {
    data class ItemClickAction(val item: SharedWithMeItem?) : SharedWithMeAction()
    data class ChangeSortOrderAction(val reverse: Boolean) : SharedWithMeAction()
    data class ChangeOrderTypeAction(val orderType: MessageAttachmentGroup.SortField) : SharedWithMeAction()
    data class ChangeFilterItemAction(val filterItem: SharedWithMeFilterFragment.ShareFilterItem) : SharedWithMeAction()
    data class RunSearchAction(val searchTerm: String) : SharedWithMeAction()
    object ClearAction : SharedWithMeAction()
}
