/*
 * Wraps a loaded workspace list as a finished, error-free search state for the presenter's stream.
 */
package workspaces

import com.evernote.database.dao.WorkspaceDataObject
import workspaces.WorkspacesListPresenter.SearchState
import io.reactivex.functions.Function as j_2

internal object SearchResultsMapper : j_2<List<WorkspaceDataObject>, SearchState> {
    override fun apply(t: List<WorkspaceDataObject>) =
        SearchState(inProgress = false, results = t, error = null)
}
