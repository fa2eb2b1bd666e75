package workspaces

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.preferences.FeatureFlags
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.c_2
import com.obnevio.mindmap.addDisposable
import io.reactivex.disposables.b_2
import io.reactivex.internal.operators.observable.ObservableJust
import jo.j_2
import rx.bindTo
import tn.t_2
import xn.d_2
import java.util.concurrent.TimeUnit

/**
 * Loads the user's workspaces and determines whether to show the new feature tooltip
 */
class WorkspacesListPresenter(
    private val prefs: FeatureFlags,
    private val dao: WorkspaceRepository
) : BaseMviPresenter<WorkspacesListView, WorkspacesListUiState>() {

    private lateinit var attachDisposable: b_2

    /**
     * Starts in progress so the view shows loading until the first search result arrives.
     */
    private val searchStateRelay = BehaviorRelay.createDefault(WorkspacesListState.empty())
    /**
     * Raw UI events from the view land here; onBind reads them, so events sent before binding are
     * lost if nothing has subscribed yet.
     */
    private val uiStateRelay = c_2.P0<WorkspacesListUiState>()
    val searchStates: t_2<WorkspacesListState>
        get() = searchStateRelay.y()

    override fun attach(view: WorkspacesListView) {
        super.attach(view)

        // A fresh container per attach, so disposing it in onDetach only drops this view's event
        // forwarding.
        attachDisposable = b_2()

        // forward UI events to the UI state relay
        attachDisposable.addDisposable(view.uiEvents.v0(uiStateRelay))
    }

    override fun onBind() {
        super.onBind()

        uiStateRelay
            .z(UiStateComparator)
            .z0 { uiState ->
                do_.a_2.k(ObservableJust(j_2(uiState.context, uiState.enteredText)))
                    // short delay before querying the workspaces
                    .w(200L, TimeUnit.MILLISECONDS, vn.a_2.b(), false)
                    .R { dao.listWorkspaceData().H0().r(SearchResultsMapper) }
                    .g0(vn.a_2.b())
                    .k0(ErrorToStateMapper)
                    // emit IN PROGRESS state before search results are emitted
                    .s0(SearchState(inProgress = true, results = searchStateRelay.value?.results ?: listOf(), error = null))
            }.Z { searchState ->
                var showTooltip = prefs.hasNewWorkspaces.value
                // The tooltip needs all three conditions: new workspaces, the tooltip preference,
                // and at least one result.
                showTooltip = showTooltip && prefs.showWorkspaceTooltip.value
                // An in-progress state reuses the previous results, so the tooltip can stay
                // visible during a reload.
                showTooltip = showTooltip && searchState.results.isNotEmpty()

                WorkspacesListState(
                    inProgress = searchState.inProgress,
                    results = searchState.results,
                    showTooltip = showTooltip,
                    error = searchState.error
                )
            }.y()
            .bindTo(this)
            .v0(searchStateRelay)
    }

    /**
     * The attach subscriptions are disposed before the base class detaches the view.
     */
    override fun onDetach() {
        attachDisposable.dispose()

        super.onDetach()
    }

    private object UiStateComparator : d_2<WorkspacesListUiState, WorkspacesListUiState> {
        /**
         * Returns true when the states count as equal, so identical events are skipped unless
         * forceRefresh is set.
         */
        override fun a(oldValue: WorkspacesListUiState, newValue: WorkspacesListUiState) = !oldValue.differsFrom(newValue)
    }

    /**
     * Intermediate result of one search, before the tooltip decision is added.
     */
    internal data class SearchState(
        val inProgress: Boolean,
        val results: List<WorkspaceDataObject>,
        val error: String?
    )
}
