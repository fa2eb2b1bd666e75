/*
 * Maps a previous workspace detail state to a search result flagged as loaded, keeping its
 * notebooks and notes and leaving the message text null.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

private object LoadedStateMapper : Function<Any, Any> {
    override fun apply(o: Any): Any {
        val oldState = o as WorkspaceDetailState

        val newSearchResult = WorkspaceDetailState.SearchResult(
                true,
                oldState.searchResult.notebooks,
                oldState.searchResult.notes,
                null
        )
        return newSearchResult
    }
}
