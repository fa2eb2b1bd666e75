/*
 * Combines the search text and sort order into a Search action whose delaySearch flag starts as
 * false.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.SortOrder
import io.reactivex.functions.BiFunction

internal object SearchQueryZipper : BiFunction<String, SortOrder, WorkspaceDetailAction> {
    override fun apply(text: String, order: SortOrder): WorkspaceDetailAction {
        return WorkspaceDetailAction.Search(text, order, false)
    }
}
