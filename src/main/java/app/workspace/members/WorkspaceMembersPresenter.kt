/*
 * Loads a workspace's members and exposes each resulting WorkspaceMembersState through
 * presenterState. A load starts on UI events forwarded from the attached view and on every
 * completed sync. Each trigger reads the current workspace guid and restarts the load. attachView
 * must run before detachView, because it creates the per-attach disposable.
 */
package app.workspace.members

import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncManager
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.BiPredicate
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import lifecycle.RxLifecycle
import logging.Logger2 as Logger
class WorkspaceMembersPresenter(
    private val workspaceDao: WorkspaceRepository,
    private val accountInfo: SyncManager,
    workspaceGuid: String
) : BaseMviPresenter<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersView>() {
    private lateinit var attachDisposable: CompositeDisposable

    /**
     * Seeded with the empty in-progress state, so subscribers get a value at once and the spinner
     * state can read prior results.
     */
    private val presenterStateRelay = BehaviorRelay.createDefault(WorkspaceMembersState.getEmpty())
    private val uiStateRelay = PublishRelay.create<WorkspaceMembersUiState>()

    /**
     * A BehaviorRelay always holds a guid, so withLatestFrom never drops a trigger for lack of
     * one.
     */
    private val workspaceGuidRelay = BehaviorRelay.createDefault(workspaceGuid)

    val presenterState: Observable<WorkspaceMembersState> get() = presenterStateRelay.distinctUntilChanged()

    override fun attachView(view: WorkspaceMembersView) {
        super.attachView(view)
        // A fresh container is made on each attach, because a disposed CompositeDisposable
        // disposes anything added to it later.
        attachDisposable = CompositeDisposable()
        attachDisposable.add(
            view.getUiEvents().subscribe(uiStateRelay)
        )
    }

    /**
     * Each load first emits an in-progress state with the results held when the trigger arrived,
     * then the loaded or error state. switchMap disposes a load still running when a new trigger
     * comes. onErrorReturn inside it keeps a failed load from ending the outer stream.
     */
    override fun bindStreams() {
        super.bindStreams()

        // Sync completions become forceRefresh states and bypass ForceRefreshFilter, which only
        // sees view events. The final distinctUntilChanged drops repeated states before they reach
        // presenterStateRelay.
        Observable.merge(
            Observable.wrap(
                accountInfo.observeSyncEvents()
                    .ofType(SyncBroadcast.SyncDone::class.java)
                    .map(ToLoadingState)
                    .compose(RxLifecycle.bindToPresenter(this))
            ),
            uiStateRelay
                .doOnNext(UiStateLogger)
                .compose(RxLifecycle.bindToPresenter(this))
                .distinctUntilChanged(ForceRefreshFilter)
                .share()
        )
            .withLatestFrom(
                workspaceGuidRelay,
                WorkspaceGuidCombiner
            ).switchMap { workspaceGuid ->
                workspaceDao
                    .listMembers(workspaceGuid)
                    .toObservable()
                    .doOnNext(ViewersListConsumer)
                    .map(ViewersToState)
                    .onErrorReturn(ErrorToState)
                    .startWith(
                        // display content with spinner
                        WorkspaceMembersState(
                            inProgress = true,
                            results = presenterStateRelay.value?.results ?: listOf(),
                            error = null
                        )
                    )
            }.distinctUntilChanged()
            .subscribe(presenterStateRelay)
    }

    override fun detachView() {
        attachDisposable.dispose()
        super.detachView()
    }

    /**
     * Builds the log message only when level 3 is loggable.
     */
    private object UiStateLogger : Consumer<WorkspaceMembersUiState> {
        override fun accept(uiState: WorkspaceMembersUiState) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "UiState changed $uiState")
            }
        }
    }

    private object ToLoadingState : Function<SyncBroadcast.SyncDone, WorkspaceMembersUiState> {
        override fun apply(t: SyncBroadcast.SyncDone): WorkspaceMembersUiState {
            return WorkspaceMembersUiState(forceRefresh = true)
        }
    }

    // Treats consecutive ui states as equal unless the newer one forces a refresh
    private object ForceRefreshFilter : BiPredicate<WorkspaceMembersUiState, WorkspaceMembersUiState> {
        /**
         * Returning true marks the pair equal and drops current. So for forceRefresh false, false,
         * true, only the first and third events pass.
         */
        override fun test(previous: WorkspaceMembersUiState, current: WorkspaceMembersUiState): Boolean {
            return !current.forceRefresh
        }
    }

    /**
     * The UI state's content is ignored; only the guid to load reaches switchMap.
     */
    private object WorkspaceGuidCombiner : BiFunction<WorkspaceMembersUiState, String, String> {
        override fun apply(t1: WorkspaceMembersUiState, t2: String): String {
            return t2
        }
    }
}
