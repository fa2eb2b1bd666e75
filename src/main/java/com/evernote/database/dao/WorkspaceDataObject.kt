/*
 * Bundles a workspace with its notebook, note and member counts and both restriction sets; EMPTY
 * stands in when there is no workspace.
 */
package com.evernote.database.dao

import com.evernote.android.room.entity.Workspace
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType
import app.auth.NotebookRestrictions

data class WorkspaceDataObject(
    val workspace: Workspace,
    val notebookCount: Int,
    val noteCount: Int,
    val memberCount: Int,
    val restrictions: WorkspaceRestrictions,
    val notebookRestrictions: NotebookRestrictions,
){
    /**
     * True only when both counts are 0, so EMPTY, whose counts are -1, gives false.
     */
    fun getNoContent(): Boolean = notebookCount == 0 && noteCount == 0

    /** Same as [getNoContent]. */
    fun hasNoContent(): Boolean = getNoContent()

    /**
     * Compares by identity, not equality, so only the EMPTY instance itself counts as empty; a
     * copy of it or an equal object reads as not empty.
     */
    val isNotEmpty: Boolean
        get() = this !== EMPTY

    companion object {
        /**
         * A shared sentinel with every count set to -1; detect it through isNotEmpty, which
         * matches this exact instance.
         */
        val EMPTY: WorkspaceDataObject = WorkspaceDataObject(
            Workspace(
                guid = "",
                contactId = null,
                name = null,
                backingNotebookGuid = "",
                serviceCreatedTimestamp = null,
                serviceUpdatedTimestamp = null,
                userId = null,
                usn = 0,
                sharingUpdateCounter = 0,
                workspaceRestrictions = WorkspaceRestrictions(),
                notebookRestrictions = NotebookRestrictions(),
                workspaceUpdateCount = 0,
                needsCatchUp = false,
                isDirty = false,
                descriptionText = null,
                workspaceType = WorkspaceType.INVITE_ONLY
            ), -1, -1, -1, WorkspaceRestrictions(), NotebookRestrictions())
    }
}
