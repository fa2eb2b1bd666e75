package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.Predicate

internal object EnabledStatusFilter : Predicate<NotebookWorkspaceItem> {
    /**
     * Despite the name, this passes only the notebooks other than the space's backing notebook.
     */
    override fun test(t: NotebookWorkspaceItem): Boolean = !t.isBackingNotebook
}
