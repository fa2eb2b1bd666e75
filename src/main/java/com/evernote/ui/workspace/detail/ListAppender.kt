/*
 * Collect step that appends each notebook item's notes to the accumulating note list.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.BiConsumer

internal object ListAppender : BiConsumer<MutableList<NoteWorkspaceItem>, NotebookWorkspaceItem> {
    override fun accept(t1: MutableList<NoteWorkspaceItem>?, t2: NotebookWorkspaceItem) {
        // A null list or null notes throws here.
        t1!!.addAll(t2.notes!!)
    }
}
