/*
 * The contract for the members view: its UI events are WorkspaceMembersUiState values that the
 * presenter subscribes to.
 */
package app.workspace.members

import com.evernote.ui.MviView

interface WorkspaceMembersView : MviView<WorkspaceMembersUiState>
