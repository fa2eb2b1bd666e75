/*
 * Defines the user actions the manage-workspace screen can report, each carrying the edited value
 * where there is one, for the presenter to react to.
 */
package com.evernote.ui.workspace.manage

sealed class ManageWorkspaceEvent {
    internal data class TitleChanged(val title: String) : ManageWorkspaceEvent()
    internal data class DescriptionChanged(val description: String) : ManageWorkspaceEvent()
    internal data class AddToSpaceDirectory(val addToSpaceDirectory : Boolean) : ManageWorkspaceEvent()
    internal object SaveClicked : ManageWorkspaceEvent()
    object LeaveClicked : ManageWorkspaceEvent()
}
