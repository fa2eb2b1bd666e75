package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.BiFunction

internal object NotebooksAndNotesZipper : BiFunction<
        List<NotebookWorkspaceItem>, List<NoteWorkspaceItem>,
        WorkspaceDetailState.SearchResult> {

    /**
     * SearchResult's first and last arguments are fixed to false and null for every combined pair.
     */
    override fun apply(
            notebooks: List<NotebookWorkspaceItem>,
            notes: List<NoteWorkspaceItem>
    ): WorkspaceDetailState.SearchResult = WorkspaceDetailState.SearchResult(false, notebooks, notes, null)
}
