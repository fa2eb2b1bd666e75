/*
 * Drives the manage-workspace screen as an MVI presenter. UI events from the attached view go into
 * uiRelay, and bindStreams combines them with the workspace loaded for the current guid into
 * ManageWorkspaceState, which is pushed to stateRelay and exposed as state. The guid follows
 * uploads of this workspace. Title, description and visibility start from the loaded values. A
 * save writes an edited copy of the workspace once, and leave emits a one-shot command. View
 * subscriptions end in detachView while the state pipeline lives until onDestroy, so attachView
 * must run before detachView.
 */
package com.evernote.ui.workspace.manage

import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseMviPresenter
import com.evernote.ui.workspace.manage.ManageWorkspaceEvent.AddToSpaceDirectory
import com.evernote.ui.workspace.manage.ManageWorkspaceEvent.DescriptionChanged
import com.evernote.ui.workspace.manage.ManageWorkspaceEvent.LeaveClicked
import com.evernote.ui.workspace.manage.ManageWorkspaceEvent.SaveClicked
import com.evernote.ui.workspace.manage.ManageWorkspaceEvent.TitleChanged
import com.evernote.ui.workspace.manage.ManageWorkspaceState.ManageWorkspaceCommand
import com.evernote.ui.workspace.manage.ManageWorkspaceState.ManageWorkspaceCommand.ShowLeaveWorkspaceScreen
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import logging.Logger2 as Logger
import com.evernote.android.room.entity.Workspace
import results.CommandResult
import rx.shareReplay
import workspace.WorkspaceType
import validation.TextValidator

class ManageWorkspacePresenter(private val workspaceGuid: String,
                               private val workspaceDao: WorkspaceRepository,
                               private val syncEventSender: SyncManager,
                               private val tracker: AnalyticsTracker
) : BaseMviPresenter<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspaceView>() {
    /**
     * Keeps the latest state so a view that subscribes to state after a reattach gets the current
     * screen at once.
     */
    private val stateRelay = BehaviorRelay.create<ManageWorkspaceState>()
    /**
     * Outlives any single view: only the subscription feeding it is dropped on detach, so streams
     * built on it in bindStreams keep working across reattachments.
     */
    private val uiRelay = PublishRelay.create<ManageWorkspaceEvent>()
    /**
     * Set only in attachView; calling detachView before any attachView throws because the property
     * is still uninitialized.
     */
    private lateinit var viewDisposable: CompositeDisposable

    /** Lives as long as the presenter; disposed in onDestroy. */
    private val presenterDisposable = CompositeDisposable()

    override fun attachView(view: ManageWorkspaceView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable().apply {
            this += view.getUiEvents()
                    .subscribe(uiRelay)
        }
    }

    override fun bindStreams() {
        super.bindStreams()
        // After this workspace is uploaded it may get a new guid, so later loads and saves follow
        // it instead of the constructor guid; uploads of other workspaces are ignored.
        val guidStream = syncEventSender.observeSyncEvents()
                .ofType(SyncBroadcast.WorkspaceUploaded::class.java)
                .filter { it.oldGuid == workspaceGuid }
                .map { it.newGuid }
                .startWith(workspaceGuid)
                .distinctUntilChanged()
                .shareReplay()

        // switchMapSingle drops a pending load for an old guid when a new one arrives, and
        // shareReplay lets every consumer share one load per guid.
        val workspaceObservable = guidStream.switchMapSingle {
            workspaceDao.getWorkspaceData(it)
        }.shareReplay()

        // Seeded from the name of the first loaded workspace only, then follows trimmed user
        // edits; typing "Team " after "Team" trims to the same text and emits nothing.
        val titleStream = uiRelay.ofType(TitleChanged::class.java)
                .map { it.title.trim() }
                .startWith(workspaceObservable
                        .take(1)
                        .map { it.workspace.name ?: "" }
                )
                .distinctUntilChanged()
                .shareReplay()

        val descriptionStream = uiRelay.ofType(DescriptionChanged::class.java)
                .map { it.description.trim() }
                .startWith(workspaceObservable
                        .take(1)
                        .map { it.workspace.descriptionText ?: "" }
                )
                .distinctUntilChanged()
                .shareReplay()

        // A checked box maps to DISCOVERABLE and an unchecked one to INVITE_ONLY; a workspace with
        // no stored type starts as INVITE_ONLY.
        val addToSpaceStream = uiRelay.ofType(AddToSpaceDirectory::class.java)
                .map { if (it.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY }
                .startWith(workspaceObservable
                        .take(1)
                        .map { it.workspace.workspaceType ?: WorkspaceType.INVITE_ONLY }
                )
                .distinctUntilChanged()
                .shareReplay()

        // combineLatest waits for a title, a description and a loaded workspace, so
        // startWith(false) keeps save disabled until then; a reload after a guid change re-runs
        // the check.
        val saveEnabledStream = Observable
                .combineLatest(
                        titleStream,
                        descriptionStream,
                        workspaceObservable,
                        SaveEnabledValidator()
                )
                .startWith(false)
                .distinctUntilChanged()

        // take(1) means only the first SaveClicked is handled for the presenter's lifetime. The
        // latest guid and edited values are read at click time. findWorkspace(...).toSingle()
        // fails if no workspace is found, and that error reaches the final onErrorReturn.
        // startWith(none) lets states be combined before any save.
        val saveResultStream = uiRelay.ofType(SaveClicked::class.java)
                .take(1)
                .withLatestFrom(guidStream,
                        titleStream,
                        descriptionStream,
                        addToSpaceStream,
                        Function5<SaveClicked, String, String, String, WorkspaceType, Single<CommandResult<Workspace>>> { _, guid, title, description, workspaceType ->
                            return@Function5 workspaceDao
                                    .findWorkspace(guid)
                                    .toSingle()
                                    .flatMap(WorkspaceUpdateMapper(this, title, description, workspaceType))
                        })
                .switchMapSingle { it }
                .startWith(CommandResult.none<Workspace>())

        // Each click yields the command for the current guid, followed at once by none. The
        // command therefore appears in exactly one state and is not repeated when another input
        // later causes a new state.
        val leaveStream = uiRelay.ofType(LeaveClicked::class.java)
                .withLatestFrom(guidStream, BiFunction<Any, String, CommandResult<ManageWorkspaceCommand>> { _, guid -> CommandResult.of(ShowLeaveWorkspaceScreen(guid)) })
                .flatMap(Function<CommandResult<ManageWorkspaceCommand>, ObservableSource<out CommandResult<ManageWorkspaceCommand>>> {
                    Observable.just(
                            it,
                            CommandResult.none()
                    )
                })
                .startWith(CommandResult.none())

        // All four inputs must have emitted before a state appears, which the startWith seeds
        // guarantee. The workspace is seeded with EMPTY so a state can be shown before loading
        // finishes.
        presenterDisposable += Observable
                .combineLatest(saveEnabledStream,
                        workspaceObservable.startWith(WorkspaceDataObject.EMPTY),
                        leaveStream,
                        saveResultStream,
                        StateCombiner())
                .filter {
                    // drop states with save enabled while no workspace is loaded
                    !it.savedEnabled || it.workspace.isNotEmpty
                }
                .onErrorReturn {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, it, "Something bad happened, closing create workspace screen")
                    }
                    // Any upstream error ends the pipeline with this last state: save disabled, no
                    // workspace, no command and the error attached.
                    ManageWorkspaceState(false, WorkspaceDataObject.EMPTY, null, null, it)
                }
                .subscribe(stateRelay)
    }

    /**
     * Only the view's event subscription is disposed; the state pipeline keeps running so a
     * reattached view sees current state.
     */
    override fun detachView() {
        viewDisposable.dispose()
        super.detachView()
    }

    override fun onDestroy() {
        presenterDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Exposed as a plain Observable so callers can read states but cannot push into the relay.
     */
    val state: Observable<ManageWorkspaceState>
        get() = stateRelay

    /**
     * Unwraps the CommandResult values, leaving null where none was set; the error field is null
     * here because errors come only from onErrorReturn.
     */
    internal class StateCombiner : Function4<Boolean, WorkspaceDataObject, CommandResult<ManageWorkspaceCommand>, CommandResult<Workspace>, ManageWorkspaceState> {

        override fun apply(saveEnabled: Boolean
                           , workspace: WorkspaceDataObject
                           , command: CommandResult<ManageWorkspaceCommand>
                           , optionalResult: CommandResult<Workspace>): ManageWorkspaceState {

            return ManageWorkspaceState(saveEnabled, workspace, command.value, optionalResult.value,  null)
        }
    }

    /**
     * Save needs a valid title, a valid description and at least one of name, description or type
     * to be updatable; with all three restricted it stays false whatever text is entered.
     */
    internal class SaveEnabledValidator : Function3<String, String, WorkspaceDataObject, Boolean> {
        override fun apply(title: String, description: String, data: WorkspaceDataObject): Boolean {
            return TextValidator.isValidTitle(title)
                    && TextValidator.isValidDescription(description)
                    && (!data.restrictions.isNoUpdateName || !data.restrictions.isNoUpdateDescription || !data.restrictions.isNoUpdateType)
        }
    }

    /**
     * Holds the presenter to reach its workspaceDao, and the values read when save was clicked.
     */
    internal class WorkspaceUpdateMapper(private val presenter: ManageWorkspacePresenter,
                                         private val title: String,
                                         private val description: String,
                                         private val type: WorkspaceType) : Function<Workspace, Single<CommandResult<Workspace>>> {

        override fun apply(existing: Workspace): Single<CommandResult<Workspace>> {
            val updated = existing.copy(name = title,
                    descriptionText = description,
                    workspaceType = type
            )
            // Data-class equality: if nothing changed, no write happens and the unchanged
            // workspace is still reported as the result.
            return if (existing == updated) {
                Single.just(CommandResult.of(updated))
            } else {
                // The workspace entity has no backing-notebook flag of its own; the changed
                // workspace is written as it is.
                val updatedWithBackingNb = updated
                // The value is emitted only after the write completes; a failed write fails the
                // Single and ends the state stream with an error state.
                presenter.workspaceDao
                        .updateWorkspace(updatedWithBackingNb)
                        .toSingleDefault(CommandResult.of(updatedWithBackingNb))
            }
        }
    }
}
