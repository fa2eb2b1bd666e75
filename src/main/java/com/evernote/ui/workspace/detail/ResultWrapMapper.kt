/*
 * Maps each workspace item to an OpenWorkspaceItem action that carries the same item, for use in
 * an Rx map step.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceItem
import io.reactivex.functions.Function

internal object ResultWrapMapper : Function<WorkspaceItem, WorkspaceDetailAction.OpenWorkspaceItem> {
    override fun apply(t: WorkspaceItem): WorkspaceDetailAction.OpenWorkspaceItem =
            WorkspaceDetailAction.OpenWorkspaceItem(t)
}
