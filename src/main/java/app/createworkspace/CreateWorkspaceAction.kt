/*
 * User actions the create-workspace presenter consumes: title, description and directory-choice
 * edits, plus an Idle action that starts creation.
 */
package app.createworkspace

sealed class CreateWorkspaceAction {

    data class TitleChanged(val title: String) : CreateWorkspaceAction()

    data class DescriptionChanged(val description: String) : CreateWorkspaceAction()

    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : CreateWorkspaceAction()

    object Idle : CreateWorkspaceAction()
}
