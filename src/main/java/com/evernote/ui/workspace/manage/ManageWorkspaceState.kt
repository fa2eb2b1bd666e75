/*
 * Holds one snapshot of the manage-workspace screen: whether save is enabled, the loaded
 * workspace, a one-shot command, the saved result and any error.
 */
package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.android.room.entity.Workspace

data class ManageWorkspaceState(
        val savedEnabled: Boolean,
        val workspace: WorkspaceDataObject,
        val command: ManageWorkspaceCommand?,
        val newWorkspace: Workspace?,
        val error: Throwable?
) {
    sealed class ManageWorkspaceCommand {
        /**
         * Asks the view to open the leave screen for the guid current when leave was clicked.
         */
        data class ShowLeaveWorkspaceScreen(val workspaceGuid: String?) : ManageWorkspaceCommand()
    }
}
