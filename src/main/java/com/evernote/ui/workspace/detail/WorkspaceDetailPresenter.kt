/*
 * Presents the dashboard state for one workspace. bindStreams combines the workspace's current
 * guid with connectivity; the guid switches to the new one when a WorkspaceUploaded sync event
 * names the original. It builds one state per distinct pair and publishes it through a
 * BehaviorRelay, which observeState exposes. attachView and detachView manage the view's UI-event
 * subscription, while the state subscription lasts from bindStreams until onDestroy.
 */
package com.evernote.ui.workspace.detail

import android.content.Context
import com.evernote.client.BaseAccount
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncManager
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import app.connectivity.ConnectivityStatus
import app.broadcast.isNightModeEnabled

class WorkspaceDetailPresenter(
        private val context: Context,
        private val eventBus: SyncManager,
        private val dashboardLoader: WorkspaceDashboardLoader,
        private val account: BaseAccount,
        private val connectivityChecker: ConnectivityStatus,
        private val workspaceGuid: String
) : BaseMviPresenter<WorkspaceDashboardState, Any, WorkspaceDetailView>() {

    /**
     * Set by attachView; calling detachView before any attachView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewDisposable: Disposable

    private var stateDisposable: Disposable? = null

    private val viewEventRelay = PublishRelay.create<Any>()

    /**
     * Keeps the latest state, so each new observer gets it immediately.
     */
    private val stateRelay: BehaviorRelay<WorkspaceDashboardState> = BehaviorRelay.create()

    override fun attachView(view: WorkspaceDetailView) {
        super.attachView(view)
        viewDisposable = view.getUiEvents().subscribe(viewEventRelay)
    }

    override fun bindStreams() {
        super.bindStreams()
        // startWith makes the guid source emit at once, so the first state waits only on the first
        // connectivity value. distinctUntilChanged then skips repeated pairs, such as (guid, true)
        // arriving twice. The inner onErrorReturn turns a failed build into an error state without
        // ending the stream; the outer one covers source errors, which end the stream after one
        // error state for workspaceGuid.
        stateDisposable = Observable.combineLatest(
                eventBus.observeSyncEvents()
                        .ofType(SyncBroadcast.WorkspaceUploaded::class.java)
                        .filter { it.oldGuid == workspaceGuid }
                        .map { it.newGuid }
                        .startWith(workspaceGuid),
                connectivityChecker.observeConnectivity(),
                BiFunction { guid: String, isOnline: Boolean -> guid to isOnline }
        )
                .distinctUntilChanged()
                .flatMapSingle { (guid, online) ->
                    buildDashboardState(guid, online)
                            .onErrorReturn { err -> WorkspaceDashboardState(guid = guid, error = err) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { err ->
                    WorkspaceDashboardState(guid = workspaceGuid, error = err)
                }
                .subscribe(stateRelay)
    }

    /**
     * Only the view subscription ends here; states keep flowing until onDestroy.
     */
    override fun detachView() {
        viewDisposable.dispose()
        super.detachView()
    }

    override fun onDestroy() {
        stateDisposable?.dispose()
        super.onDestroy()
    }

    private fun buildDashboardState(
            guid: String,
            online: Boolean
    ): Single<WorkspaceDashboardState> =
            // only build the dashboard url while online
            if (online) {
                // An empty Maybe, for example from a blank auth token, makes toSingle fail with
                // NoSuchElementException, which bindStreams turns into an error state.
                dashboardLoader.buildDashboardUrl(
                        account = account,
                        searchTerm = guid,
                        darkModeEnabled = context.isNightModeEnabled())
                        .toSingle()
                        .map(UrlToStateMapper(guid))
            } else {
                Single.just(WorkspaceDashboardState(guid, online = false))
            }

    /**
     * An observable emitting view states.
     * Note: Only the latest value is maintained.
     */
    fun observeState(): Observable<WorkspaceDashboardState> = stateRelay.distinctUntilChanged()

    /** Same as [observeState]; the dashboard page reads it. */
    val state: Observable<WorkspaceDashboardState>
        get() = observeState()
}
