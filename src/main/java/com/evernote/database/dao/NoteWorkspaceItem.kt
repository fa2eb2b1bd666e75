/*
 * A note entry of a workspace: its name, guid and update time.
 */
package com.evernote.database.dao

data class NoteWorkspaceItem(
    val name: String,
    override val guid: String,
    val updatedOn: Long
) : WorkspaceItem(name, guid, updatedOn)
