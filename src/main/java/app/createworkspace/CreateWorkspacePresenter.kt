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
import io.reactivex.internal.operators.observable.o1_2
import java.util.Objects

class CreateWorkspacePresenter constructor(
        private val workspaceDao: WorkspaceRepository,
        private val tracker: AnalyticsTracker
) : BaseMviPresenter<CreateWorkspaceState, CreateWorkspaceView>() {

    /**
     * This relay holds the latest state, so a view that reattaches gets the current state
     * immediately.
     */
    val stateRelay: com.jakewharton.rxrelay2.b_2<CreateWorkspaceState> = com.jakewharton.rxrelay2.b_2.P0()

    private val uiRelay: com.jakewharton.rxrelay2.c_2<CreateWorkspaceAction> = com.jakewharton.rxrelay2.c_2.P0()
    private lateinit var viewDisposable: io.reactivex.disposables.c_2

    override fun attachView(view: CreateWorkspaceView) {
        super.attachView(view)

        // UI events go into uiRelay rather than being read directly, so the streams built in
        // bindStreams outlive a single view attachment.
        viewDisposable = view.uiEvents().v0(uiRelay)
    }

    override fun detachView() {
        // This must be disposed before super.detachView so events stop flowing into the relay once
        // the view is gone.
        viewDisposable.dispose()
        super.detachView()
    }

    override fun bindStreams() {
        super.bindStreams()
        // Titles are trimmed and consecutive duplicates are dropped, so retyping the same trimmed
        // text does not re-emit.
        val sharedTitle = uiRelay.h0(CreateWorkspaceAction.TitleChanged::class.java).y().Z(TitleTrimmer)
        val sharedTitleSafe = on.a_2.b(sharedTitle)
        val sharedDescription = uiRelay.h0(CreateWorkspaceAction.DescriptionChanged::class.java).y().Z(DescriptionTrimmer)
                .s0("")
        val sharedShareType = uiRelay.h0(CreateWorkspaceAction.AddToSpaceDirectory::class.java)
                .Z(ShareTypeMapper).y().s0(g6.i_2.INVITE_ONLY)
        // Only the first Idle event triggers creation, so the workspace is created at most once.
        val action = uiRelay.h0(CreateWorkspaceAction.Idle::class.java).A0(1L)
        val combineFunction = xn.h_2 { _: CreateWorkspaceAction.Idle, title: String, description: String, workspaceType: g6.i_2 ->
            workspaceDao.createWorkspace(title, description, workspaceType)
        }
        Objects.requireNonNull(sharedDescription, "o2 is null")
        Objects.requireNonNull(sharedShareType, "o3 is null")
        val sources = arrayOf<tn.w_2<*>>(sharedTitleSafe, sharedDescription, sharedShareType)
        // When Idle fires it samples the latest title, description and type and calls
        // createWorkspace.
        val sharableWorkspaceFlowable = do_.a_2.k(o1_2(action, sources, zn.a_2.p(combineFunction)))
                .R(WorkspaceUnwrapper).Z(EntityToOptional)
                .s0(ac.e_2.b<CreateWorkspaceResult>())
        val createEnabledFlowable = tn.t_2.o(
                tn.t_2.o(sharedTitleSafe, sharedDescription, TitleDescriptionValidator).s0(false),
                sharableWorkspaceFlowable,
                CreateEnabledCombiner)
        // Any error becomes a final state with createEnabled false and the throwable attached,
        // rather than terminating the relay.
        val stateFlowable = createEnabledFlowable.y().k0(CreateErrorMapper).observeOn(AndroidSchedulers.mainThread())
        h1.b_2.V(stateFlowable, this).v0(stateRelay)
        c5.a_2.a(this)
                .J(ViewAttachedFilter).A0(1L)
                .subscribe(SpaceViewedLogger(), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        stateRelay
                .J(WorkspaceCreatedFilter).A0(1L)
                .subscribe(SpaceCreatedLogger(), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    private object TitleTrimmer : Function<CreateWorkspaceAction.TitleChanged, String> {
        override fun apply(action: CreateWorkspaceAction.TitleChanged): String {
            // Whitespace is trimmed so a title of spaces counts as empty when validated.
            return action.title.trim()
        }
    }

    private object DescriptionTrimmer : Function<CreateWorkspaceAction.DescriptionChanged, String> {
        override fun apply(action: CreateWorkspaceAction.DescriptionChanged): String {
            return action.description.trim()
        }
    }

    private object ShareTypeMapper : Function<CreateWorkspaceAction.AddToSpaceDirectory, g6.i_2> {
        override fun apply(action: CreateWorkspaceAction.AddToSpaceDirectory): g6.i_2 {
            return if (action.addToSpaceDirectory) g6.i_2.DISCOVERABLE else g6.i_2.INVITE_ONLY
        }
    }

    private object TitleDescriptionValidator : BiFunction<String, String, Boolean> {
        override fun apply(title: String, description: String): Boolean {
            return WorkspaceValidator.isTitleValid(title) && WorkspaceValidator.isDescriptionValid(description)
        }
    }

    private object WorkspaceUnwrapper : Function<tn.a0_2<CreateWorkspaceResult>, tn.a0_2<CreateWorkspaceResult>> {
        override fun apply(t: tn.a0_2<CreateWorkspaceResult>): tn.a0_2<CreateWorkspaceResult> {
            return t
        }
    }

    private object EntityToOptional : Function<CreateWorkspaceResult, ac.e_2<CreateWorkspaceResult>> {
        override fun apply(createWorkspaceResult: CreateWorkspaceResult): ac.e_2<CreateWorkspaceResult> {
            return ac.e_2.e(createWorkspaceResult)
        }
    }

    private object CreateEnabledCombiner : BiFunction<Boolean, ac.e_2<CreateWorkspaceResult>, CreateWorkspaceState> {
        override fun apply(createEnabled: Boolean, optional: ac.e_2<CreateWorkspaceResult>): CreateWorkspaceState {
            return CreateWorkspaceState(
                    createEnabled,
                    optional.g()?.getWorkspace(),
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
    private inner class SpaceViewedLogger : Consumer<bp.g_2.b_2> {

        override fun accept(event: bp.g_2.b_2) {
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

    private object ViewAttachedFilter : Predicate<bp.g_2.b_2> {
        override fun test(it: bp.g_2.b_2) = it == bp.g_2.b_2.VIEW_ATTACHED
    }
}
