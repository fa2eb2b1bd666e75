/*
 * Turns any error from the workspace query into a finished, empty-result search state carrying the
 * throwable's message, logging the throwable first when the logger allows it.
 */
package workspaces

import logging.Logger2
import workspaces.WorkspacesListPresenter.SearchState
import io.reactivex.functions.Function as j_2

internal object ErrorToStateMapper : j_2<Throwable, SearchState> {
    override fun apply(throwable: Throwable): SearchState {
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(6, null, throwable, "XDXDXDXDXD error encountered")
        }
        return SearchState(
            inProgress = false,
            results = emptyList(),
            error = "Error encountered ${throwable.message}"
        )
    }
}
