/*
 * Snapshot of the workspace list screen: loading flag, results, tooltip flag and error.
 */
package workspaces

import com.evernote.database.dao.WorkspaceDataObject

data class WorkspacesListState(
    val inProgress: Boolean,
    val results: List<WorkspaceDataObject>,
    val showTooltip: Boolean,
    val error: String?
) {
    companion object {
        /**
         * The shared initial state counts as in progress and has no results.
         */
        private val EMPTY = WorkspacesListState(true, emptyList(), false, null)

        fun empty(): WorkspacesListState {
            return EMPTY
        }
    }
}
