/*
 * Pairs a newly created workspace with the notebook that backs it.
 */
package com.evernote.database.dao

import com.evernote.android.room.entity.Workspace
import workspace.WorkspaceNotebook

data class CreateWorkspaceResult(
    val workspace: Workspace,
    val backingNotebook: WorkspaceNotebook
)
