/*
 * Runs the leave-workspace flow as one Rx chain: wait for the pending sync, call leaveWorkspace on
 * the account's business session, wait for a second sync, and push each LeaveWorkspaceState into
 * stateRelay. UI events from an attached view reach the chain through intentRelay. The chain stays
 * alive in presenterDisposable until onDestroy. Each view's subscription is held in viewDisposable
 * between attachView and detachView.
 */
package workspace

import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncManager
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import net.NetworkMonitor
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

internal class LeaveWorkspacePresenter(
    private val guid: String,
    private val account: BaseAccount,
    private val syncer: SyncManager,
    private val networkMonitor: NetworkMonitor
) : BaseMviPresenter<LeaveWorkspaceState, LeaveIntent, LeaveWorkspaceView>() {

    /**
     * Replaced on each attachView, because a disposed CompositeDisposable would at once dispose
     * anything added to it later.
     */
    private var viewDisposable = CompositeDisposable()

    /** Lives as long as the presenter; disposed in onDestroy. */
    private val presenterDisposable = CompositeDisposable()

    /** The latest state; the dialog observes it. */
    val stateRelay: BehaviorRelay<LeaveWorkspaceState> = BehaviorRelay.create<LeaveWorkspaceState>()

    private val intentRelay = PublishRelay.create<LeaveIntent>()

    /** Builds the leave flow once, when the first view attaches. */
    override fun bindStreams() {
        super.bindStreams()
        // When offline, the presenter publishes NO_NETWORK and builds no streams, so any later
        // intents are ignored.
        if (!networkMonitor.isOnline()) {
            stateRelay.accept(LeaveWorkspaceState(false, LeaveWorkspaceState.ResultType.NO_NETWORK))
            return
        }
        // Completes on the first ConfirmIntent; any later confirms are dropped.
        val confirmIntent = intentRelay
            .ofType(LeaveIntent.ConfirmIntent::class.java)
            .firstElement()
            .ignoreElement()
        // If a confirm arrives before the sync signal, takeUntil fails this Single with
        // CancellationException, and resetState turns that into CANCELED. A false sync result
        // becomes an IllegalStateException. cache lets resetState and stateStream share one sync
        // observation.
        val firstSync = syncer.observeSyncPending()
            .takeUntil(confirmIntent)
            .timeout(15L, TimeUnit.SECONDS)
            .doOnError(doOnFirstSyncError)
            .map(transformSyncResult)
            .cache()
        val leave = Completable.fromAction {
            val session = EvernoteService.getSessionForAccount(account)
            // Runs on the io scheduler; any exception or a 15-second timeout ends the flow as
            // ERROR.
            session.businessSession!!.leaveWorkspace(guid)
        }
            .subscribeOn(Schedulers.io())
            .timeout(15L, TimeUnit.SECONDS)
            .doOnError(doOnError)
        // Errors and timeouts here are logged and treated as done, so the flow still reports
        // SUCCESS; the Boolean result is not checked.
        val secondSync = syncer.observeSyncPending()
            .timeout(15L, TimeUnit.SECONDS)
            .onErrorReturn {
                // 6 is the error priority
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "An error occurred during the second sync")
                }
                true
            }
        // Emits a non-cancelable state with no result once the first sync succeeds, or CANCELED if
        // it was cancelled; any other error passes on.
        val resetState = firstSync
            .map {
                LeaveWorkspaceState(false, null)
            }
            .onErrorResumeNext(Function<Throwable, Single<LeaveWorkspaceState>> {
                if (it is CancellationException) {
                    Single.just(LeaveWorkspaceState(false, LeaveWorkspaceState.ResultType.CANCELED))
                } else {
                    Single.error(it)
                }
            })
        // Merged with resetState, a success emits (true,null), then (false,null), then
        // (false,SUCCESS). The scan keeps the first state that has a result, so a later ERROR from
        // the same cancellation cannot overwrite CANCELED, and distinctUntilChanged drops the
        // repeat.
        val stateStream = firstSync
            .ignoreElement()
            .andThen(leave)
            .andThen(secondSync)
            .map {
                LeaveWorkspaceState(false, LeaveWorkspaceState.ResultType.SUCCESS)
            }
            .let {
                Single.merge(resetState, it)
            }
            .onErrorReturn {
                // Any error not turned into CANCELED, such as a failed first sync or a failed
                // leave call, ends the stream with this state.
                LeaveWorkspaceState(false, LeaveWorkspaceState.ResultType.ERROR)
            }
            .scan(BiFunction<LeaveWorkspaceState, LeaveWorkspaceState, LeaveWorkspaceState> { stateOld, stateNew ->
                stateOld.takeIf { it.result != null } ?: stateNew
            })
            .startWith(LeaveWorkspaceState(true, null))
        presenterDisposable.add(
            stateStream
                .distinctUntilChanged()
                .subscribe(stateRelay, Consumer<Throwable> { doOnError.accept(it) })
        )
    }

    override fun attachView(view: LeaveWorkspaceView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable()
        // Every view event is forwarded to intentRelay.
        viewDisposable.add(view.getUiEvents().subscribe(intentRelay))
    }

    override fun detachView() {
        viewDisposable.dispose()
        super.detachView()
    }

    override fun onDestroy() {
        presenterDisposable.dispose()
        super.onDestroy()
    }

    companion object {

        private val doOnError = Consumer<Throwable> {
            // 6 is the error priority
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "An error occurred during leaving a space")
            }
        }

        /**
         * Cancellation caused by a confirm intent is not logged; other failures are.
         */
        private val doOnFirstSyncError = Consumer<Throwable> {
            if (it !is CancellationException) {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "An error occurred during the first sync")
                }
            }
        }

        private val transformSyncResult = Function<Boolean, Boolean> {
            if (!it) {
                throw IllegalStateException("The first sync failed")
            }
            it
        }
    }
}
