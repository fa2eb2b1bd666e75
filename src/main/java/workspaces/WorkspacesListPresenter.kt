package workspaces

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.preferences.PreferencesHelper
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiPredicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Loads the user's workspaces and determines whether to show the new feature tooltip
 */
class WorkspacesListPresenter(
    private val prefs: PreferencesHelper,
    private val dao: WorkspaceRepository
) : BaseMviPresenter<WorkspacesListState, WorkspacesListUiState, WorkspacesListView>() {

    /** The current view's event forwarding; replaced on each attach, disposed on detach. */
    private var attachDisposable = CompositeDisposable()

    /** The search stream; lives as long as the presenter. */
    private val presenterDisposable = CompositeDisposable()

    /**
     * Starts in progress so the view shows loading until the first search result arrives.
     */
    private val searchStateRelay = BehaviorRelay.createDefault(WorkspacesListState.empty())

    /**
     * Raw UI events from the view land here; events sent before the streams are bound are lost.
     */
    private val uiStateRelay = PublishRelay.create<WorkspacesListUiState>()

    /** The list states for the view, latest first on subscription. */
    fun getSearchStates(): Observable<WorkspacesListState> = searchStateRelay.hide()

    override fun attachView(view: WorkspacesListView) {
        super.attachView(view)
        // A fresh container per attach, so disposing it on detach only drops this view's event
        // forwarding.
        attachDisposable = CompositeDisposable()
        // forward UI events to the UI state relay
        attachDisposable.add(view.getUiEvents().subscribe(uiStateRelay))
    }

    override fun bindStreams() {
        super.bindStreams()

        presenterDisposable.add(
            uiStateRelay
                .distinctUntilChanged(UiStateComparator)
                .switchMap { uiState ->
                    Observable.just(uiState)
                        // short delay before querying the workspaces
                        .delay(200L, TimeUnit.MILLISECONDS, Schedulers.io(), false)
                        .flatMapSingle { dao.listWorkspaceData().toList().map(SearchResultsMapper) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(ErrorToStateMapper)
                        // emit IN PROGRESS state before search results are emitted
                        .startWith(
                            SearchState(
                                inProgress = true,
                                results = searchStateRelay.value?.results ?: listOf(),
                                error = null
                            )
                        )
                }
                .map { searchState ->
                    // The tooltip needs all three conditions: new workspaces, the tooltip
                    // preference, and at least one result. An in-progress state reuses the
                    // previous results, so the tooltip can stay visible during a reload.
                    val showTooltip = prefs.hasNewWorkspaces().value() &&
                        prefs.shouldShowWorkspacesTooltipFlag.value() &&
                        searchState.results.isNotEmpty()

                    WorkspacesListState(
                        inProgress = searchState.inProgress,
                        results = searchState.results,
                        showTooltip = showTooltip,
                        error = searchState.error
                    )
                }
                .subscribe(searchStateRelay)
        )
    }

    /**
     * The attach subscriptions are disposed before the base class detaches the view.
     */
    override fun detachView() {
        attachDisposable.dispose()
        super.detachView()
    }

    override fun onDestroy() {
        presenterDisposable.dispose()
        super.onDestroy()
    }

    private object UiStateComparator : BiPredicate<WorkspacesListUiState, WorkspacesListUiState> {
        /**
         * Returns true when the states count as equal, so identical events are skipped unless
         * forceRefresh is set.
         */
        override fun test(oldValue: WorkspacesListUiState, newValue: WorkspacesListUiState) = !oldValue.differsFrom(newValue)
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
