/*
 * A notebook entry of a workspace, holding its notes and whether it is the backing notebook.
 */
package com.evernote.database.dao

data class NotebookWorkspaceItem(
    val name: String,
    override val guid: String,
    val updatedOn: Long,
    val notes: List<NoteWorkspaceItem>,
    val isBackingNotebook: Boolean
) : WorkspaceItem(name, guid, updatedOn)
