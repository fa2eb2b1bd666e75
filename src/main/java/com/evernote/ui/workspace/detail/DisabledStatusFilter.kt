package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.Predicate

internal object DisabledStatusFilter : Predicate<NotebookWorkspaceItem> {
    /**
     * Despite the name, this passes only the space's backing notebook (the notes of the space itself).
     */
    override fun test(t: NotebookWorkspaceItem): Boolean = t.isBackingNotebook
}
