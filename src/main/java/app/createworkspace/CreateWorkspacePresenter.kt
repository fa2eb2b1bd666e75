/*
 * Runs the create-workspace screen as an Rx pipeline. The attached view's UI events flow into one
 * relay and are split by action type into title, description and share-type streams. The first
 * Idle action takes their latest values and creates the workspace through the repository. Field
 * validity and the creation result are merged into CreateWorkspaceState, deduplicated, moved to
 * the main thread and pushed into stateRelay. Relays keep no history for new streams, so
 * bindStreams has to run before the first attachView or early events are lost. Analytics fire once
 * for the first attachment and once for the first state holding a workspace.
 */
package app.createworkspace

import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Predicate
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import io.reactivex.functions.BiFunction
import io.reactivex.android.schedulers.AndroidSchedulers
import app.validation.WorkspaceValidator
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.database.dao.CreateWorkspaceResult
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4
import io.reactivex.internal.operators.observable.ObservableWithLatestFromMany
import io.reactivex.plugins.RxJavaPlugins
import workspace.WorkspaceType
import java.util.Optional
import java.util.Objects

class CreateWorkspacePresenter constructor(
        private val workspaceDao: WorkspaceRepository,
        private val tracker: AnalyticsTracker
) : BaseMviPresenter<CreateWorkspaceState, CreateWorkspaceAction, CreateWorkspaceView>() {

    /**
     * Public so callers can observe states; as a BehaviorRelay it replays the newest state to each
     * new subscriber.
     */
    val stateRelay: BehaviorRelay<CreateWorkspaceState> = BehaviorRelay.create()

    private val uiRelay: PublishRelay<CreateWorkspaceAction> = PublishRelay.create()
    /** Emits once for every view attachment. */
    private val viewAttachedRelay: PublishRelay<Unit> = PublishRelay.create()
    /**
     * Set in attachView and disposed in detachView, so detachView must follow an attachView or the
     * lateinit access throws.
     */
    private lateinit var viewDisposable: Disposable

    override fun attachView(view: CreateWorkspaceView) {
        super.attachView(view)

        // The relay only takes items, so each view event goes into uiRelay, but the view stream
        // completing or failing does not.
        viewDisposable = view.getUiEvents().subscribe(uiRelay)
        viewAttachedRelay.accept(Unit)
    }

    override fun detachView() {
        viewDisposable.dispose()
        super.detachView()
    }

    override fun bindStreams() {
        super.bindStreams()
        // distinctUntilChanged compares the raw actions before trimming, so "Work" then "Work "
        // emit "Work" twice. The stream has no start value, so nothing that needs the title emits
        // before the first title edit.
        val sharedTitle = uiRelay.ofType(CreateWorkspaceAction.TitleChanged::class.java).distinctUntilChanged().map(TitleTrimmer)
        val sharedTitleSafe = Objects.requireNonNull(sharedTitle, "o1 is null")
        // Seeded with "" so the description counts as empty until it is edited.
        val sharedDescription = uiRelay.ofType(CreateWorkspaceAction.DescriptionChanged::class.java).distinctUntilChanged().map(DescriptionTrimmer)
                .startWith("")
        // Mapping comes before distinctUntilChanged, so repeated identical choices collapse;
        // INVITE_ONLY applies until the option is touched.
        val sharedShareType = uiRelay.ofType(CreateWorkspaceAction.AddToSpaceDirectory::class.java)
                .map(ShareTypeMapper).distinctUntilChanged().startWith(WorkspaceType.INVITE_ONLY)
        // Only the first Idle action can start a creation; later ones are ignored.
        val action = uiRelay.ofType(CreateWorkspaceAction.Idle::class.java).take(1L)
        val combineFunction = Function4 { _: CreateWorkspaceAction.Idle, title: String, description: String, workspaceType: WorkspaceType ->
            workspaceDao.createWorkspace(title, description, workspaceType)
        }
        Objects.requireNonNull(sharedDescription, "o2 is null")
        Objects.requireNonNull(sharedShareType, "o3 is null")
        val sources = arrayOf<ObservableSource<*>>(sharedTitleSafe, sharedDescription, sharedShareType)
        // withLatestFrom pairs the Idle with each source's latest value and drops it if any source
        // has not emitted yet. flatMapSingle subscribes to the returned creation Single, and the
        // empty Optional seed lets states emit before anything exists.
        val sharableWorkspaceFlowable = RxJavaPlugins.onAssembly(ObservableWithLatestFromMany(action, sources, Functions.toFunction(combineFunction)))
                .flatMapSingle(WorkspaceUnwrapper).map(EntityToOptional)
                .startWith(Optional.empty<CreateWorkspaceResult>())
        // Seeded false because the title stream only starts on the first edit: with no title typed
        // the state is (false, null, null), and a valid title flips it to true.
        val createEnabledFlowable = Observable.combineLatest(
                Observable.combineLatest(sharedTitleSafe, sharedDescription, TitleDescriptionValidator).startWith(false),
                sharableWorkspaceFlowable,
                CreateEnabledCombiner)
        // Equal states are skipped through data-class equality. Any failure becomes one final
        // error state, after which the stream completes.
        val stateFlowable = createEnabledFlowable.distinctUntilChanged().onErrorReturn(CreateErrorMapper).observeOn(AndroidSchedulers.mainThread())
        // The state stream and the relay live as long as this presenter.
        stateFlowable.subscribe(stateRelay)
        // The relay emits on every attach, but space-viewed is tracked only for the first one seen
        // after bindStreams.
        viewAttachedRelay
                .take(1L)
                .subscribe(SpaceViewedLogger(), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // Tracks space-created once, for the first state with a workspace. Because the relay
        // replays, a state already present at subscription also counts.
        stateRelay
                .filter(WorkspaceCreatedFilter).take(1L)
                .subscribe(SpaceCreatedLogger(), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    private object TitleTrimmer : Function<CreateWorkspaceAction.TitleChanged, String> {
        override fun apply(action: CreateWorkspaceAction.TitleChanged): String {
            return action.title.trim()
        }
    }

    private object DescriptionTrimmer : Function<CreateWorkspaceAction.DescriptionChanged, String> {
        override fun apply(action: CreateWorkspaceAction.DescriptionChanged): String {
            return action.description.trim()
        }
    }

    private object ShareTypeMapper : Function<CreateWorkspaceAction.AddToSpaceDirectory, WorkspaceType> {
        override fun apply(action: CreateWorkspaceAction.AddToSpaceDirectory): WorkspaceType {
            return if (action.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY
        }
    }

    private object TitleDescriptionValidator : BiFunction<String, String, Boolean> {
        override fun apply(title: String, description: String): Boolean {
            return WorkspaceValidator.isValidName(title) && WorkspaceValidator.isValidDescription(description)
        }
    }

    private object WorkspaceUnwrapper : Function<io.reactivex.Single<CreateWorkspaceResult>, io.reactivex.SingleSource<CreateWorkspaceResult>> {
        override fun apply(t: io.reactivex.Single<CreateWorkspaceResult>): io.reactivex.SingleSource<CreateWorkspaceResult> {
            return t
        }
    }

    private object EntityToOptional : Function<CreateWorkspaceResult, Optional<CreateWorkspaceResult>> {
        override fun apply(createWorkspaceResult: CreateWorkspaceResult): Optional<CreateWorkspaceResult> {
            return Optional.of(createWorkspaceResult)
        }
    }

    private object CreateEnabledCombiner : BiFunction<Boolean, Optional<CreateWorkspaceResult>, CreateWorkspaceState> {
        override fun apply(createEnabled: Boolean, optional: Optional<CreateWorkspaceResult>): CreateWorkspaceState {
            // createEnabled stays as validated after creation; workspace is null until a result
            // arrives, and error is null on this path.
            return CreateWorkspaceState(
                    createEnabled,
                    optional.orElse(null)?.workspace,
                    null
            )
        }
    }

    private object CreateErrorMapper : Function<Throwable, CreateWorkspaceState> {
        override fun apply(throwable: Throwable): CreateWorkspaceState {
            val logger = logging.Logger2
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, throwable, "Something bad happened, closing create workspace screen")
            }

            return CreateWorkspaceState(false, null, throwable)
        }
    }

    /**
     * 记录空间页面被查看的事件
     */
    private inner class SpaceViewedLogger : Consumer<Unit> {

        override fun accept(event: Unit) {
            tracker.trackEvent("space-viewed", "success", "1")
        }
    }

    /**
     * 记录工作区创建结束的消息
     */
    private inner class SpaceCreatedLogger : Consumer<CreateWorkspaceState> {
        override fun accept(state: CreateWorkspaceState) {
            tracker.trackEvent("space-created", "success", "1")
        }
    }

    /**
     * 判断是否是空间创建完成的事件
     */
    private object WorkspaceCreatedFilter : Predicate<CreateWorkspaceState> {
        override fun test(state: CreateWorkspaceState): Boolean = state.workspace != null
    }

}
