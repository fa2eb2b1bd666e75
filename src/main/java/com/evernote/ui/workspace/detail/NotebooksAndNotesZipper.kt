package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.BiFunction

internal object NotebooksAndNotesZipper : BiFunction<
        List<NotebookWorkspaceItem>, List<NotebookWorkspaceItem>,
        WorkspaceDetailState.Result> {

    /**
     * Result's first and last arguments are fixed to false and null for every combined pair.
     */
    override fun apply(
            notebooks: List<NotebookWorkspaceItem>,
            notes: List<NotebookWorkspaceItem>
    ): WorkspaceDetailState.Result = WorkspaceDetailState.Result(false, notebooks, notes, null)
}
