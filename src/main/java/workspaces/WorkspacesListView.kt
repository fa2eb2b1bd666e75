/*
 * View contract that emits WorkspacesListUiState events through the MviView base type.
 */
package workspaces

import com.evernote.ui.MviView

interface WorkspacesListView : MviView<WorkspacesListUiState>
