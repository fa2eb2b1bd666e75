package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.Predicate

internal object DisabledStatusFilter : Predicate<NotebookWorkspaceItem> {
    /**
     * Despite the name, this passes only enabled items.
     */
    override fun test(t: NotebookWorkspaceItem): Boolean = t.isEnabled
}
