package com.evernote.database.dao

import com.evernote.android.room.entity.Workspace
import model.WorkspaceRestrictions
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
     * True only when both counts are exactly zero, so EMPTY, with counts of -1, is not reported as
     * without content.
     */
    fun getNoContent(): Boolean = notebookCount == 0 && noteCount == 0

    val isNotEmpty: Boolean
        get() = this !== EMPTY

    companion object {
        /**
         * The -1 counts tell this sentinel apart from a real workspace with zero items.
         */
        val EMPTY: WorkspaceDataObject = WorkspaceDataObject(Workspace(), -1, -1, -1, WorkspaceRestrictions(), NotebookRestrictions())
    }
}
