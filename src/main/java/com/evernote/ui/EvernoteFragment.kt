/*
 * Gives fragments hosted by an EvernoteFragmentActivity a shared base for toolbar and action bar
 * setup, pull-to-refresh with a sync request, storage-migration and unsynced-notes banners,
 * tutorial state, and a resource export that waits for storage permission. The lifecycle callbacks
 * drive the shared state: onCreate and onStart restore saved state, onStart registers the
 * migration and preference listeners that onStop removes, and mbIsExited marks a destroyed
 * fragment. Toolbar work goes through refreshToolbar into applyToolbar, which subclasses steer
 * with getMenuResId, onPrepareMenu and the title hooks. Deferred work runs on mHandler: the
 * refresh timeout, the skittle retry and the banner check.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.ContextMenu
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.MenuRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.evernote.util.SoftKeyboardObserver
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import logging.Logger2 as Logger
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.SyncService
import com.evernote.help.SpotlightManager
import com.evernote.help.TutorialManager
import com.evernote.messages.CardProducer
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.cooperation.CooperationSpaceNotesFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor.SortCriteria
import com.evernote.ui.search.RefineSearchFragment
import com.evernote.ui.skittles.SkittleBar
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.TopStaticBannerView
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import app.broadcast.isLandscape
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import java.util.EnumMap

/**
 * Implements the toolbar item listener (installed in applyToolbar), pull-to-refresh through
 * onRefresh, and the soft-keyboard listener, which is only registered when
 * mInterestedInKeyboardEvents is set.
 */
abstract class EvernoteFragment
    : BetterFragment<EvernoteFragmentActivity>(), View.OnClickListener, ActionBarInterface, Toolbar.OnMenuItemClickListener, PullToRefreshSupport,
    SoftKeyboardObserver.OnSoftKeyboardStateListener {

    // Supplies the skittle bar to the auto-open retry; a null result counts as a failed attempt
    // and leads to the single retry in openSkittleWithRetry.
    interface SkittleProvider {
        fun getSkittle(): SkittleBar?
    }

    /** Runs the task only while the fragment is still attached to its activity. */
    class SafeRunnable(private val fragment: EvernoteFragment, private val task: Runnable) : Runnable {
        override fun run() {
            // mbIsExited turns true in onDestroy and back to false in onCreateView and
            // onViewCreated, so a task posted before destruction is skipped instead of touching a
            // destroyed fragment.
            if (!fragment.mbIsExited && fragment.isAttachedToActivity) {
                task.run()
            }
        }
    }

    // Consulted by requestFinish: returning true keeps the host activity from finishing.
    interface FinishInterceptor {
        fun shouldFinish(fragment: EvernoteFragment): Boolean
    }

    /**
     * the result code to be set as a part of the Activity Result for this Fragment
     */
    @JvmField
    protected var resultCode: Int = 0

    /**
     * the result intent to be set as a part of the Activity Result for this
     * Fragment
     */
    @JvmField
    protected var resultIntent: Intent? = null

    /**
     * An intent stored by setPendingIntent that this fragment should consume.
     */
    @JvmField
    var pendingIntent: Intent? = null

    // Set through setFinishInterceptor; while it is null, requestFinish always finishes the
    // activity.
    private var finishInterceptor: FinishInterceptor? = null

    // Assigned in onCreate from the host's vibrator service; because it is lateinit, an onClick
    // before that would throw.
    protected lateinit var vibrator: Vibrator

    // Last focus state from updateWindowFocus, forced to false whenever the activity window itself
    // lacks focus; one of the two inputs to updateProgressBar.
    private var showProgress: Boolean = false

    // True from the start of a pull or manual refresh until dismissRefresh clears it; while it is
    // set, onRefresh ignores new pulls.
    protected var refreshRunning: Boolean = false

    // Backing value for getToolbarTitle; setToolbarTitle only stores it, while updateToolbarTitle
    // also makes the activity redraw the toolbar.
    @JvmField
    protected var title: String? = null

    /**
     * 0 = stopped, 1 = started or paused, 2 = resumed
     */
    @JvmField
    var lifecycleState: Int = 0

    // getToolbar returns this field, and setToolbar and setupToolbar(Toolbar) assign it;
    // applyToolbar does nothing while it is null.
    @JvmField
    protected var toolbar: Toolbar? = null

    // EnumMap keeps entries in the enum's declaration order and rejects null keys.
    // Set (e.g. in the constructor) by fragments that want onSoftKeyboardStateChanged; the
    // observer exists while the fragment's view does.
    @JvmField
    protected var mInterestedInKeyboardEvents = false

    // Created in onActivityCreated only when mInterestedInKeyboardEvents is set and no observer
    // exists yet; onDestroyView detaches and nulls it, so a recreated view gets a fresh observer.
    @JvmField
    protected var mKeyboardHelper: SoftKeyboardObserver? = null

    @JvmField
    val tutorialStates: MutableMap<SpotlightManager.ChecklistStepType, SpotlightManager.ChecklistStep> = EnumMap(SpotlightManager.ChecklistStepType::class.java)
    // Non-empty bundle from onCreate, held until onStart hands it to TutorialManager and then
    // cleared, so tutorial state is restored once per bundle.
    private var savedState: Bundle? = null

    // Inflated on demand from the layout's ViewStub by getTopBanner(true); cleared in
    // onDestroyView so that a new view inflates its own banner.
    protected var topBanner: TopStaticBannerView? = null

    // Export request built by prepareExport and kept across recreation under
    // SI_EXPORTED_RESOURCES. It is enqueued to EvernoteService when storage permission is granted,
    // or when the explanation screen returns OK.
    private var exportedResourcesIntent: Intent? = null
    // Set through setSwipeRefreshLayout; dismissRefresh dereferences it with !!, so it assumes the
    // field is non-null.
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    // Time in ms at which the current refresh timeout was scheduled; dismissRefresh uses it to
    // keep the spinner visible for at least 1000 ms.
    private var lastRefreshTime: Long = 0
    // True during a pull-to-refresh; on phones it also turns on the activity's smooth progress bar
    // through updateProgressBar.
    private var pullRefreshing: Boolean = false


    // Registered with the account's preferences in onStart and removed in onStop, but only for
    // note views with a valid account; callbacks that arrive after detach are dropped.
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (!isAttachedToActivity) return@OnSharedPreferenceChangeListener
        onPreferenceChanged(preferences, key)
    }



    // Posted 5000 ms after a refresh starts as a timeout, and re-posted by dismissRefresh when the
    // spinner has not yet been visible for 1000 ms.
    private val dismissRefreshRunnable = object : Runnable {
        override fun run() {
            if (refreshRunning) {
                updateProgressBar()
            }
            dismissRefresh()
        }
    }

    // Added to StorageMigrationJob in onStart and removed in onStop; each status change is handed
    // to the UI thread before the banner is touched.
    protected val storageMigrationListener = object : StorageMigrationJob.MigrationStatusListener {
        override fun onMigrationStatusChanged(oldStatus: StorageMigrationJob.MigrationStatus, newStatus: StorageMigrationJob.MigrationStatus) {
            LOG.debug("Memory State Preference Changed old: " + oldStatus.name + " new: " + newStatus.name, null)
            mActivity.runOnUiThread { updateMigrationBanner() }
        }
    }

    override fun onActiveAccountChanged(account: BaseAccount) {
        // Subclasses see account changes only through onAccountSwitched.
        onAccountSwitched()
    }

    open fun onAccountSwitched() {

    }

    /**
     * childs may override this method to usa a custom intent filter
     */
    open fun registerSyncActions(intent: IntentFilter?) {

    }

    /**
     * Adds the sync done and sync error actions to the filter.
     */
    protected open fun addSyncActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
    }

    /**
     * True for a sync done broadcast, or a sync error broadcast sent from the sync error handler.
     */
    protected open fun isSyncIntent(intent: Intent): Boolean {
        // && binds tighter than ||, so any SYNC_DONE matches, while SYNC_ERROR matches only when
        // its source extra is SRC_HANDLE_SYNC_ERROR.
        return "com.obnevio.action.SYNC_DONE" == intent.action || "com.obnevio.action.SYNC_ERROR" == intent.action &&
                "SRC_HANDLE_SYNC_ERROR" == intent.getStringExtra("source")
    }

    open fun isMessageThreadList(): Boolean {
        return this is MessageThreadListFragment
    }

    /**
     * Tells the activity that this fragment has finished.
     */
    override fun finishActivity() {
        // Goes through the activity's handleFragmentAction with ACTION_FRAGMENT_FINISHED rather
        // than calling finish, so the host decides how to react.
        mActivity.handleFragmentAction(this, Intent("ACTION_FRAGMENT_FINISHED"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Re-read here, as in onAttach and onCreate, so that mActivity matches the current host
        // before the sync filter and keyboard observer use it.
        mActivity = getHostActivity() as EvernoteFragmentActivity

        // When the fragment is not attached, the subclass hook and applySyncFilter receive null,
        // and applySyncFilter then does nothing.
        val syncFilter = if (isAttachedToActivity) mActivity.mSyncIntent else null
        registerSyncActions(syncFilter)
        applySyncFilter(syncFilter)

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called at all.
        setHasOptionsMenu(true)

        // The null check keeps a repeated onActivityCreated from adding a second observer and
        // listener.
        if (mInterestedInKeyboardEvents && mKeyboardHelper == null) {
            mKeyboardHelper = SoftKeyboardObserver(mActivity).also { it.addListener(this) }
        }
    }

    protected open fun onPostRefresh() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 8290, a RESULT_OK whose EXTRA_EXPLANATION is one of the two storage
        // types enqueues the pending export; data is dereferenced with !! in that case. Other
        // request codes go to super.
        if (requestCode == 8290) {
            if (mActivity != null && exportedResourcesIntent != null
                    && resultCode == Activity.RESULT_OK) {
                val explanation = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType?
                if (explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED || explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                    EvernoteJobIntentService.enqueue(EvernoteService::class.java, exportedResourcesIntent!!)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigned as early as onAttach so that callbacks running before onCreate can use
        // mActivity.
        mActivity = getHostActivity() as EvernoteFragmentActivity
    }

    override fun onResume() {
        super.onResume()
        // 2 marks resumed; the banner is re-evaluated on every resume to pick up migration changes
        // made while the fragment was paused.
        lifecycleState = 2

        updateMigrationBanner()
    }

    override fun onClick(view: View) {
        // A 10 ms vibration, only when the clicked view has haptic feedback enabled.
        if (view.isHapticFeedbackEnabled) {
            vibrator.vibrate(10)
        }
    }

    /**
     * Keeps the saved state for the tutorial handler and restores the pending export intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = getHostActivity() as EvernoteFragmentActivity

        savedInstanceState?.let {
            // An empty bundle is not kept, so onStart skips the tutorial restore.
            if (!it.isEmpty) {
                savedState = it
            }

            // Read even from an empty bundle, where the missing key yields null.
            exportedResourcesIntent = it.getParcelable("SI_EXPORTED_RESOURCES")
        }

        vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // We're showing the context menu so tell our activity that this fragment is in control.
        mActivity.showingContextMenu(this)

        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the toolbar's own menu is filled here; any other menu is left to super.
        if (isToolbarMenu(menu)) {
            val menuRes = getMenuResId()
            // 0 from getMenuResId means no menu.
            if (menuRes > 0) {
                try {
                    inflater.inflate(menuRes, menu)
                } catch (e: Resources.NotFoundException) {
                    // A missing menu resource is swallowed when the feature flag tolerates it;
                    // otherwise it is rethrown as an InflateException.
                    if (!AppComponents.features().tolerateMissingResources()) {
                        throw InflateException("Error inflating option menu", e)
                    }
                }

            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        LOG.debug(javaClass.simpleName + ".onCreateView()", null)

        // Cleared here and in onViewCreated so that SafeRunnable tasks and the skittle retry work
        // again for a view created after onDestroy had set the flag.
        mbIsExited = false

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Set before super so that posted SafeRunnable and skittle tasks already see the fragment
        // as gone.
        mbIsExited = true

        mActivity?.apply {
            // The activity's context-menu owner is dropped if it is this fragment, so the activity
            // keeps no reference to a destroyed fragment.
            if (mContextMenuFragment == this@EvernoteFragment) {
                mContextMenuFragment = null
            }
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // The observer is unhooked both as a listener and as a layout listener, then nulled so
        // that onActivityCreated can build a new one.
        mKeyboardHelper?.let {
            it.removeListener(this)
            it.removeLayoutListener()
        }
        mKeyboardHelper = null
        // Disabling the swipe layout stops pulls on a view that is being torn down.
        swipeRefreshLayout?.apply {
            isEnabled = false
        }

        super.onDestroyView()
        // Nulled after super so the next view inflates its own banner from its stub.
        topBanner = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Toolbar item clicks, whose listener is set in applyToolbar, share the options-menu
        // handling.
        return onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // 1 marks started but not resumed, the same value onStart sets.
        lifecycleState = 1
    }

    // Final so that subclasses prepare items only in onPrepareMenu, which runs only for the
    // toolbar's menu; applyToolbar calls this directly with toolbar.menu.
    final override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (isToolbarMenu(menu)) {
            onPrepareMenu(menu)
        }
    }

    override fun onRefresh() {
        if (refreshRunning) {
            // ignore while a refresh is already running
            return
        }

        // Both flags are set before the sync starts, so a second pull arriving meanwhile is
        // ignored and the phone progress bar shows.
        pullRefreshing = true
        refreshRunning = true

        syncAndRefresh()
        // Restarts the 5000 ms timeout; scheduleRefreshTimeout removes any earlier post first, so
        // only one is pending.
        scheduleRefreshTimeout()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Acts only while an export is pending. GRANTED enqueues it, EXPLAIN and DENIED open the
        // explanation screen for a result, and other results do nothing. super runs in every case.
        if (mActivity != null && exportedResourcesIntent != null) {
            val result = PermissionManager.getInstance().checkPermissionResult(Permission.STORAGE, permissions, grantResults)
            when (result) {
                PermissionManager.Result.GRANTED -> EvernoteJobIntentService.enqueue(EvernoteService::class.java, exportedResourcesIntent!!)
                PermissionManager.Result.EXPLAIN -> startActivityForResult(PermissionExplanationActivity.createIntent(mActivity, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED), PermissionExplanationActivity.REQUEST_CODE_PERMISSION_EXPLANATION)
                PermissionManager.Result.DENIED -> startActivityForResult(PermissionExplanationActivity.createIntent(mActivity, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED), PermissionExplanationActivity.REQUEST_CODE_PERMISSION_EXPLANATION)
                else -> {
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only tutorial handlers save tutorial state; the export intent is saved either way, even
        // when it is null.
        if (this is SpotlightManager.HelpListener) {
            TutorialManager.saveInstanceIfNeeded(this, outState)
        }
        outState.putParcelable("SI_EXPORTED_RESOURCES", exportedResourcesIntent)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // 1 means started; lifecycleState becomes 2 in onResume and 0 in onStop.
        lifecycleState = 1

        if (this is SpotlightManager.HelpListener) {
            // Restores tutorial state once per saved bundle, before the handler is marked as
            // started.
            savedState?.let {
                TutorialManager.restoreSavedInstanceIfNeeded(getAccount(), this, it)
                savedState = null
            }

            TutorialManager.tutorialHandlerStarted(this)

        } else if (TutorialManager.DEBUG) {
            LOG.warn("onStart - EvernoteFragment is not instance of TutorialHandler", null)
        }

        // By default refreshToolbarState calls refreshToolbar, so unless a subclass overrides it
        // the toolbar is applied twice in onStart.
        refreshToolbarState()
        StorageMigrationJob.addListener(storageMigrationListener)

        // Only note views listen for account preference changes.
        if (isNoteView() && getAccount().isValid()) {
            getAccount().info().registerPrefListener(preferenceListener)
        }

        refreshToolbar()
    }

    override fun onStop() {
        super.onStop()

        // 0 marks stopped.
        lifecycleState = 0

        if (this is SpotlightManager.HelpListener) {
            TutorialManager.tutorialHandlerStopped(this)
        }

        // Undoes the onStart registrations, so migration and preference callbacks stop while the
        // fragment is stopped.
        StorageMigrationJob.removeListener(storageMigrationListener)

        if (isNoteView() && getAccount().isValid()) {
            getAccount().info().unregisterPrefListener(preferenceListener)
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mbIsExited = false
    }

    open fun refreshToolbar() {
        // Default toolbar path: applyToolbar with the toolbar installed as the activity's support
        // action bar.
        setupToolbar(true)
    }

    protected open fun setupToolbar(setAsSupportToolbar: Boolean) {
        applyToolbar(setAsSupportToolbar, false)
    }

    /** Uses a toolbar from the fragment's own layout (not set as the activity's action bar). */
    protected open fun setupToolbar(ownToolbar: Toolbar?) {
        // Stores the fragment's own toolbar, then applies its menu and title without making it the
        // action bar.
        toolbar = ownToolbar
        applyToolbar(false, false)
    }

    @SuppressLint("RtlHardcoded")
    protected open fun applyToolbar(setAsSupportToolbar: Boolean, skipClickListener: Boolean) {
        // Nothing to do until a toolbar has been set.
        val toolbar = getToolbar() ?: return
        //Defensive here to ensure that we do not duplicate the same menu multiple times.
        val menuRes = getMenuResId()
        // The tag holds the menu resource that was last inflated. Example: a null tag counts as 0,
        // so menuRes 5 clears, inflates and tags 5; a later call with 5 skips inflation; a later 0
        // clears the menu and tags 0.
        val currentMenuRes = toolbar.getTag(R.id.toolbar_options_menu) as Int?
        if (menuRes != (currentMenuRes ?: 0)) {
            toolbar.menu?.clear()
            if (menuRes > 0) {
                toolbar.inflateMenu(menuRes)
            }
            toolbar.setTag(R.id.toolbar_options_menu, menuRes)
        }

        // When there is a menu, its items are prepared through onPrepareOptionsMenu, which reaches
        // onPrepareMenu because the menu belongs to the toolbar; skipClickListener keeps any
        // existing item listener.
        if (menuRes > 0) {
            onPrepareOptionsMenu(toolbar.menu)
            if (!skipClickListener) {
                toolbar.setOnMenuItemClickListener(this)
            }
        }

        val centerView = getToolbarCenterView()
        // A center view replaces the title, which is blanked; the view is moved into the toolbar
        // only when it is not already a child of it.
        if (centerView != null) {
            if (centerView.parent !== toolbar) {
                ViewUtils.detachFromParent(centerView)
                toolbar.addView(centerView)
            }
            toolbar.title = ""
        } else if (!TextUtils.equals(toolbar.title, getToolbarTitle())) {
            toolbar.title = getToolbarTitle()
        }

        val actionBar: ActionBar? = mActivity.supportActionBar
        val activity = mActivity
        // Starts true except when the host is MainActivity or NotebookActivity; a SearchActivity
        // in refine mode uses it only while a RefineSearchFragment is current.
        var useDrawerForActionBar = activity !is MainActivity
        if (activity is NotebookActivity) {
            useDrawerForActionBar = false
        }
        if (activity is SearchActivity && activity.refineMode) {
            useDrawerForActionBar = activity.currentFragment is RefineSearchFragment
        }
        // With an action bar, the flag becomes showHome: on a tablet TabletMainActivity only
        // non-primary fragments keep it, on MainActivity it is dropped in landscape on tablets and
        // large screens, and elsewhere it passes through. Without an action bar the earlier value
        // is used unchanged.
        if (actionBar != null) {
            var showHome = false
            if (DisplayUtil.isTablet() && activity is TabletMainActivity) {
                if (!activity.isPrimaryFragment(this)) {
                    showHome = useDrawerForActionBar
                }
            } else if (activity is MainActivity) {
                // tablet or large screen in landscape keeps the home icon hidden
                if (!((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && activity.isLandscape())) {
                    showHome = useDrawerForActionBar
                }
            } else {
                showHome = useDrawerForActionBar
            }
            // The custom view is added only while an action bar exists, placed by
            // createToolbarLayoutParams.
            val customView = customToolbarView
            if (customView != null) {
                if (customView.parent !== toolbar) {
                    ViewUtils.detachFromParent(customView)
                    toolbar.addView(customView, createToolbarLayoutParams())
                }
            }
            useDrawerForActionBar = showHome
        }

        // Only when setAsSupportToolbar is true does the activity's action bar follow this
        // toolbar.
        if (setAsSupportToolbar) {
            setAsSupportToolbarRoutine(toolbar, useDrawerForActionBar)
        }
    }

    private fun setAsSupportToolbarRoutine(toolbar: Toolbar, flag: Boolean) {
        val useDrawerForActionBar = flag
        LOG.debug("%%%%%%%% setAsSupportToolbarRoutine():" + javaClass.simpleName + " " + useDrawerForActionBar, null)
        // setSupportActionBar must come first; supportActionBar is read afterwards and assumed to
        // be non-null.
        mActivity.setSupportActionBar(toolbar)
        val ab = mActivity.supportActionBar
        ab!!.setDisplayShowHomeEnabled(useDrawerForActionBar)
        ab.setDisplayHomeAsUpEnabled(!useDrawerForActionBar)
        ab.setDisplayHomeAsUpEnabled(useDrawerForActionBar)
        // On tablets, navigation clicks go to HomeIconClickListener, and the activity re-applies
        // the toolbar only if it is the currently active one.
        if (mActivity is TabletMainActivity) {
            toolbar.setNavigationOnClickListener(HomeIconClickListener(this))
            if ((mActivity as TabletMainActivity).getActiveToolbar() === toolbar) {
                (mActivity as TabletMainActivity).applyActiveToolbar(toolbar)
            }
        }
    }

    open fun refreshToolbarState() {
        // Subclasses can override this to refresh more than the toolbar.
        refreshToolbar()
    }

    open fun onSkittleAttached(bar: SkittleBar) {
    }

    /** The screen holding this fragment is being left (its activity finishes). */
    open fun onExit() {
    }

    /** Opens the note editor on a new note (the skittle's new-note action, Ctrl+N). */
    open fun openNewNote() {
        val intent = Intent("com.obnevio.action.NEW_NOTE")
        intent.setClass(mActivity, NewNoteActivity::class.java)
        startActivity(intent)
    }

    /**
     * If the notified fragment wants to handle the touch event all by itself
     * just return true
     */
    open fun handleTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    protected open fun scheduleAutoOpenSkittle(provider: SkittleProvider) {
        // First open attempt runs after 200 ms through SkittleOpenRetry, which allows one more
        // try.
        mHandler.postDelayed(SkittleOpenRetry(this, provider), 200L)
    }

    open fun isCooperationSpace() = this is CooperationSpaceNotesFragment

    open fun setFinishInterceptor(interceptor: FinishInterceptor?) {
        finishInterceptor = interceptor
    }

    // Trace: SkittleOpenRetry calls this with retry true. A null skittle or an exception from
    // expand posts one more call after 500 ms with retry false, and a failure there only logs.
    // That gives at most two attempts, about 200 ms and 700 ms after scheduling.
    internal fun openSkittleWithRetry(retry: Boolean, provider: SkittleProvider) {

        // Stops if the fragment was destroyed in the meantime.
        if (mbIsExited) {
            LOG.warn("autoOpenSkittle - mbIsExited is true; aborting", null)
            return
        }

        val skittle = provider.getSkittle()
        if (skittle != null) {
            try {
                LOG.debug("autoOpenSkittle - auto-opening skittle", null)
                skittle.expand(true)
                // Returns on success so that no retry is posted.
                return
            } catch (e: Exception) {
                LOG.error("autoOpenSkittle - exception thrown: ", e)
            }

        }

        if (!retry) {
            LOG.warn("autoOpenSkittle - unable to open skittle even after retrying", null)
            return
        }

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                openSkittleWithRetry(false, provider)
            }
        }, 500L)
    }

    // Shows the progress bar only while the activity window has focus
    open fun updateWindowFocus(hasFocus: Boolean) {
        // Example: hasFocus true while the activity window lacks focus still yields false.
        showProgress = if (!mActivity.hasWindowFocus()) {
            false
        } else hasFocus

        updateProgressBar()
    }

    open fun onFocusChanged(hasFocus: Boolean) {
    }

    open fun isBackHandled(): Boolean {
        return false
    }

    open fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * @return the menu resource for the toolbar, or 0 for none
     */
    @MenuRes
    open fun getMenuResId(): Int {
        return 0
    }

    /**
     * Subclass should override this to prepare their option menu items.
     */
    protected open fun onPrepareMenu(menu: Menu) {
        // Override it to prepare their option menu items
    }

    protected open fun scheduleRefreshTimeout() {
        // Keeps one timeout pending at a time by removing the earlier post before reposting; the
        // timestamp also feeds the 1000 ms minimum in dismissRefresh.
        lastRefreshTime = System.currentTimeMillis()
        mHandler.removeCallbacks(dismissRefreshRunnable)
        mHandler.postDelayed(dismissRefreshRunnable, 5000)
    }

    protected open fun dismissRefresh() {
        // A running refresh cancels its pending timeout, because this call is dismissing the
        // refresh now.
        if (refreshRunning) {
            mHandler.removeCallbacks(dismissRefreshRunnable)
        }

        val elapsed = System.currentTimeMillis() - lastRefreshTime
        // Keeps the spinner up for at least 1000 ms. For example, an elapsed time of 300 reposts
        // the runnable after 700 ms and returns with refreshRunning still true.
        if (elapsed < 1000) {
            mHandler.postDelayed(dismissRefreshRunnable, 1000 - elapsed)
            LOG.debug("Delaying dismissal of pull to refresh. Elapsed: $elapsed", null)
            return
        }

        refreshRunning = false
        pullRefreshing = false

        swipeRefreshLayout!!.isRefreshing = false

        // The subclass hook runs after the flags are cleared and before the progress bar is
        // updated.
        onRefreshDismissed()

        updateProgressBar()
    }

    open fun onRefreshDismissed() {
        //Override
    }

    protected open fun finishRefreshWithToast(message: String?) {
        // The toast appears only for a running refresh with a non-empty message. If dismissRefresh
        // defers because less than 1000 ms has passed, the toast shows now while the spinner stays
        // until the deferred run.
        if (refreshRunning) {
            dismissRefresh()
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(message, Toast.LENGTH_SHORT)
            }
        }
        // pullRefreshing is cleared even when no refresh is running, which hides the phone
        // progress bar unless showProgress keeps it.
        pullRefreshing = false
        updateProgressBar()
    }

    open fun onRefreshStateChanged(running: Boolean) {
        //Override
    }

    open fun syncAndRefresh() {
        startPullToRefreshSync()
        scheduleRefreshTimeout()
    }

    protected open fun beginPullRefresh() {
        pullRefreshing = true

        val swipeLayout = swipeRefreshLayout

        // Without a swipe layout only a manual sync is requested: no spinner, no refreshRunning
        // and no timeout.
        if (swipeLayout == null) {
            startManualSync()
        } else {
            // A positive offset moves the spinner's end position; 0 keeps the layout's default.
            if (getRefreshOffset() > 0) {
                swipeLayout.setProgressViewEndTarget(true, getRefreshOffset())
            }
            // Set before posting so that a pull arriving before the post runs is ignored by
            // onRefresh.
            refreshRunning = true
            // Posted to the layout, so setRefreshing, the sync and the timeout run later on the UI
            // thread, after messages that are already queued.
            swipeLayout.post(object : Runnable {
                override fun run() {
                    swipeRefreshLayout!!.isRefreshing = true
                    startManualSync()
                    scheduleRefreshTimeout()
                }
            })
        }
    }

    open fun getRefreshOffset() = 0

    protected open fun updateProgressBar() {
        // Example: pullRefreshing true shows the bar on a phone but not on a tablet, where only
        // showProgress from updateWindowFocus counts.
        mActivity.setSmoothProgressBarVisibility(showProgress || (pullRefreshing && !DisplayUtil.isTablet()))
    }

    protected open fun hideProgressBar() {
        // Hides the bar regardless of showProgress and pullRefreshing; a later updateProgressBar
        // can show it again.
        mActivity.setSmoothProgressBarVisibility(false)
    }

    /**
     * @return Custom view in Toolbar
     */
    @Deprecated("")
    open val customToolbarView: View? = null

    protected open fun createToolbarLayoutParams(): Toolbar.LayoutParams {
        // Default placement for customToolbarView: right-hand gravity.
        return Toolbar.LayoutParams(Gravity.RIGHT)
    }

    /**
     * @return Center view in Toolbar
     */
    @Deprecated("")
    open fun getToolbarCenterView(): View? {
        return null
    }

    protected open fun isToolbarMenu(menu: Menu?): Boolean {
        // Identity check: only the exact Menu instance owned by the toolbar counts.
        return menu != null && getToolbar() != null && getToolbar()!!.menu === menu
    }

    protected open fun setToolbarTitle(title: String) {
        // Unlike updateToolbarTitle, this does not redraw the toolbar; the new title appears on
        // the next refresh.
        this.title = title
    }

    open fun updateToolbarTitle(title: String) {
        this.title = title
        // The activity refreshes the toolbar, which reads the title back through getToolbarTitle.
        mActivity.refreshToolbar()
    }

    open fun getToolbarTitle(): String? = title

    fun startSortOptionSelect(source: SortCriteria, isLinked: Boolean, isFilterByNotebook: Boolean) {
        // Index sent to the picker: updated 0, created 1, title 2, notebook 3, size 4. Both
        // directions of a date order map to the same index, and criteria not listed send 0.
        var sortSelected = 0
        val intent = Intent(mActivity, SortOptionSelectActivity::class.java)

        when (source) {
            SortCriteria.BY_DATE_CREATED_91, SortCriteria.BY_DATE_CREATED_19 -> sortSelected = 1
            SortCriteria.BY_DATE_UPDATED_19, SortCriteria.BY_DATE_UPDATED_91 -> sortSelected = 0
            SortCriteria.BY_TITLE_AZ -> sortSelected = 2
            SortCriteria.BY_NOTEBOOK_AZ -> sortSelected = 3
            SortCriteria.BY_NOTE_SIZE -> sortSelected = 4
            else -> {
            }
        }
        intent.putExtra("SELECT_INDEX_EXTRA", sortSelected)
        intent.putExtra("SELECT_IS_LINKED", isLinked)
        intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", isFilterByNotebook)
        // Request code 9; the choice comes back through onActivityResult.
        startActivityForResult(intent, 9)
    }

    /**
     * hook for switching to search mode
     */
    protected fun openSearch() {
        val searchIntent = Intent()
        // CLEAR_TOP removes activities above an existing SearchActivity in the task; search
        // context -1 and a null query are passed as extras.
        searchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        searchIntent.setClass(mActivity, SearchActivity::class.java)
        searchIntent.putExtra("SEARCH_CONTEXT", -1)
        searchIntent.putExtra("SEARCH_CONTEXT_QUERY", null as String?)
        startActivity(searchIntent)
    }

    open fun startNewNote() {
        val intent = Intent()
        intent.setClass(mActivity, NewNoteActivity::class.java)
        startActivity(intent)
    }

    /**
     * Builds the export intent that is started once storage permission is available.
     */
    open fun prepareExport(account: BaseAccount,
                           guids: Array<String>, filepath: String,
                           share: Boolean, handlerIds: IntArray?) {
        // Only builds the intent and enqueues nothing; onRequestPermissionsResult or
        // onActivityResult starts it later.
        exportedResourcesIntent = EvernoteService.exportResources(account, guids, filepath, share, handlerIds)
    }

    protected open fun prepareStorageExport(account: BaseAccount, guid: String, filepath: String,
                                       share: Boolean) {
        // Single-note variant that passes no handler ids.
        exportedResourcesIntent = EvernoteService.exportResources(account, arrayOf(guid),
                filepath, share, null)
    }

    protected open fun startManualSync() {
        // Sync options without an account; the fragment's class name is appended to the request
        // reason.
        SyncService.requestSync(mActivity,
                SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                "manual sync via menu,${this.javaClass.name}")
    }

    protected open fun startPullToRefreshSync() {
        // Unlike startManualSync, these options carry this fragment's account.
        SyncService.requestSync(mActivity,
                SyncService.SyncOptions(getAccount(), false, SyncService.SyncType.MANUAL, false),
                "manual sync via pull to refresh${this.javaClass.name}")
    }

    open fun applySyncFilter(syncFilter: IntentFilter?) {
        // A detached fragment leaves the activity's filter untouched.
        if (isAttachedToActivity) {
            mActivity.setSyncIntentFilter(syncFilter)
        }
    }

    /**
     * return the subtitle of the current fragment
     */
    open val subtitle: String
        get() = ""

    /**
     * @return if the fragment instance started a new activity to handle the
     * intent
     */
    open fun handleIntent(context: Context, intent: Intent): Boolean {
        return false
    }

    /**
     * A sync broadcast that the host activity forwards (EvernoteFragmentActivity calls this
     * name): true when the fragment handled it. By default it goes on to [handleSyncEvent].
     */
    open fun handleIntent5(context: Context?, intent: Intent?): Boolean = handleSyncEvent(context, intent)

    /** The single sign-on state of the account changed (broadcast ACTION_SSO_STATE_UPDATED): the toolbar is redrawn. */
    open fun onSsoStateChanged() {
        refreshToolbar()
    }

    /** Files dropped on the screen (an ACTION_SEND_MULTIPLE with EXTRA_STREAM); screens that take attachments override it. */
    open fun handleDropIntent(intent: Intent) {}

    /** The same broadcast under the name other hosts call; screens override the one they use. */
    open fun handleSyncEvent(context: Context?, intent: Intent?): Boolean = false

    /**
     * set the intent which should be consumed by this fragment
     *
     * @param intent
     * @return always false
     */
    open fun setPendingIntent(intent: Intent?): Boolean {
        // Stored for launchIntent to return; the banner check is posted to run after the current
        // message rather than inline.
        pendingIntent = intent
        mHandler.post(ScheduledBannerCheck(this))
        return false
    }

    /**
     * get the intent which should be consumed by this fragment
     */
    open val launchIntent: Intent?
        get() {
            // Order: the pending intent first, then the host activity's intent, else null.
            pendingIntent?.apply {
                return this
            }

            getHostActivity()?.apply {
                return intent
            }

            return null
        }

    open fun startFragmentIntent(fragmentIntent: Intent) {
        // Passes -1 as the request code and no options.
        startFragmentIntentForResult(fragmentIntent, -1)
    }

    open fun startFragmentIntentForResult(fragmentIntent: Intent, requestCode: Int) {
        handleFragmentAction(this, fragmentIntent, requestCode, null)
    }

    open fun handleFragmentAction(fragment: Fragment, intent: Intent, requestCode: Int, options: Bundle?) {
        mActivity.handleFragmentAction(fragment, intent, requestCode, options)
    }

    open fun setResult(resultCode: Int, resultIntent: Intent?) {
        // Values are only stored here; nothing is sent until a caller reads them back.
        this.resultCode = resultCode
        this.resultIntent = resultIntent
    }

    open fun getResultCode(): Int {
        return resultCode
    }

    open fun getResultIntent(): Intent? {
        return resultIntent
    }

    /** The result handed back on finish: the data given to [setResult], else what [getResultIntent] builds. */
    open fun getResultData(): Intent? = resultIntent ?: getResultIntent()

    protected open fun isNoteView(): Boolean {
        return this is NoteViewFragment
    }

    protected open fun createThemedContext(): Context {
        // Tablets get the tablet variant of the PageIndicatorDefaults style, wrapped around the
        // host activity.
        if (DisplayUtil.isTablet()) {
            return ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults_Tablet)
        }
        return ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults)
    }

    protected open fun isMigrationBannerEnabled(): Boolean {
        // Off by default, in which case updateMigrationBanner just hides any banner.
        return false
    }

    internal fun updateMigrationBanner() {
        if (!isMigrationBannerEnabled()) {
            hideTopBanner()
            return
        }
        // The migration banner takes precedence; the unsynced banner is tried only when no
        // migration state claimed the banner, and the banner is hidden when neither did.
        if (!showMigrationBanner() && !showUnsyncedBanner()) {
            hideTopBanner()
        }
    }

    protected open fun showMigrationBanner(): Boolean {
        val storageMigrationStatus = StorageMigrationJob.getMigrationStatus()
        // No status means no banner, and the case is logged as an error.
        if (storageMigrationStatus == null) {
            LOG.error("MigrationStatus is null!", null)
            return false
        }
        // getTopBanner(true) may inflate the banner; without a view or stub there is nothing to
        // show.
        val banner = getTopBanner(true)
        if (banner == null) {
            return false
        }
        val account = AppComponents.defaultAccount()
        // Each status that uses the banner resets it first, so buttons and colors from an earlier
        // state do not linger.
        when (storageMigrationStatus) {
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS -> {
                banner.reset()
                banner.setMessage(R.string.failed_move_trying_to_resync)
                StorageMigrationJob.startSyncAndSetReceiverAsync()
                StorageMigrationJob.reportGaEvent("banner_resyncing")
                return true
            }
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS -> {
                banner.reset()
                banner.setMessage(R.string.update_complete)
                banner.setLargeButton(R.string.ok, View.OnClickListener {
                    // compareAndSet moves to DONE only if the status is still MANUAL_SUCCESS; the
                    // banner is then hidden.
                    StorageMigrationJob.compareAndSetMigrationStatus(storageMigrationStatus, StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_DONE)
                    banner.setHidden(true)
                })
                StorageMigrationJob.reportGaEvent("banner_success")
                return true
            }
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.sync_dirty_notes_to_enable_move)
                banner.setNegativeButton(R.string.learn_more, View.OnClickListener { startActivity(WebActivity.createBasicIntent(mActivity, StorageMigrationJob.getAndroidDataGuideUri())) })
                // The check-again button rechecks memory for the default account captured above.
                banner.setPositiveButton(R.string.check_again, View.OnClickListener { StorageMigrationJob.recheckRequiredMemory(account, true) })
                StorageMigrationJob.reportGaEvent("banner_dirty")
                return true
            }
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY,
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY,
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY -> {
                // Notify statuses show a card dialog instead and hide the banner, yet return true
                // so the unsynced banner is not tried.
                MessageManager.getInstance().showCard(mActivity, getAccount(),
                        MessageTypes.CardCategory.STORAGE_MIGRATION_DIALOG, CardProducer.CardTrigger.OTHER)
                hideTopBanner()
                return true
            }

            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.free_up_internal_memory)
                banner.setNegativeButton(R.string.learn_more, View.OnClickListener { startActivity(WebActivity.createBasicIntent(mActivity, StorageMigrationJob.getAndroidDataGuideUri())) })
                banner.setPositiveButton(R.string.check_again, View.OnClickListener { StorageMigrationJob.recheckRequiredMemory(account, true) })
                StorageMigrationJob.reportGaEvent("banner_rejected")
                return true
            }
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.calculating)
                // The spinner and right side are shown to mark the recheck as in progress.
                banner.findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
                banner.findViewById<View>(R.id.right_side).visibility = View.VISIBLE
                StorageMigrationJob.reportGaEvent("banner_calculating")
                return true
            }
            else -> {
                // Other statuses, DONE among them, return false and leave the banner to
                // showUnsyncedBanner.
                return false
            }
        }
    }

    protected open fun showUnsyncedBanner(): Boolean {
        val banner = getTopBanner(true)
        // Shown only when the unsynced-notes setting is enabled and its value is 1; any other
        // value returns false.
        return if (null != banner && getAccount().info().unsyncedNotesState().isEnabled() && getAccount().info().unsyncedNotesState().getValue() == 1) {
            banner.reset()
            banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_pink_color))
            banner.setMessage(R.string.banner_unsynced_notes)
            banner.setTextColor(mActivity.resources.getColor(R.color.top_banner_pinktext_color))
            banner.findViewById<View>(R.id.left_icon).visibility = View.VISIBLE
            banner.setNormalButton(R.string.learn_more, View.OnClickListener { startActivity(WebActivity.createBasicIntent(mActivity, SyncService.getUnsyncedNotesGuideUri())) })
            true
        } else false
    }

    protected open fun getTopBanner(create: Boolean): TopStaticBannerView? {
        // Created once per view: the stub is inflated the first time and the result cached, since
        // an inflated ViewStub removes itself from the hierarchy.
        if (topBanner == null && create) {
            val root = view ?: return null

            val stub = root.findViewById<View>(R.id.top_banner) ?: return null

            topBanner = (stub as ViewStub).inflate() as TopStaticBannerView?

            if (topBanner != null && this is NewNoteFragment<*>) {
                // NewNoteFragment screens get a 20 dp bottom margin; the cast assumes the banner
                // sits in a RelativeLayout.
                val topBannerParam = topBanner!!.layoutParams as RelativeLayout.LayoutParams
                topBannerParam.bottomMargin = DisplayUtils.dpToPx(20f)
                topBanner!!.layoutParams = topBannerParam
            }
        }

        return topBanner
    }

    protected open fun hideTopBanner() {
        // Passes false so that hiding never inflates a banner that was never shown.
        val banner = getTopBanner(false)
        banner?.setHidden(true)
    }

    protected open fun setSwipeRefreshLayout(layout: SwipeRefreshLayout?, listener: OnRefreshListener?) {
        // A null layout clears the field and registers no listener.
        swipeRefreshLayout = layout
        if (layout != null) {
            layout.setOnRefreshListener(listener)
            swipeRefreshLayout?.setColorSchemeResources(R.color.pull_to_refresh)
        }
    }

    // A true argument enables the swipe layout
    open fun setRefreshEnabled(enabled: Boolean) {
        swipeRefreshLayout?.apply {
            // True enables the layout and false disables it.
            setEnabled(enabled)
        }
    }

    open fun requestFinish() {
        // If the interceptor has been set and if that interceptor doesn't veto
        // us, then finish.
        if (finishInterceptor?.shouldFinish(this) == true) {
            return
        }
        mActivity.finish()
    }

    open fun isActionModeActive(): Boolean {
        // False when there is no host activity.
        return mActivity?.let {
            it.isActionModeStarted()
        } ?: false
    }

    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    protected open fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        LOG.debug("%%%%%%% setToolbar(): Toolbar initialized", null)
        // The title text color and the current title are applied when the toolbar is installed.
        toolbar.setTitleTextColor(resources.getColor(R.color.yxcommon_day_ff333333_1))
        toolbar.title = getToolbarTitle()
        // A tag containing color-black keeps the toolbar's own overflow icon; otherwise the common
        // more icon replaces it. The back icon is set in both cases.
        if (!(toolbar.tag != null && toolbar.tag.toString().contains("color-black"))) {
            toolbar.overflowIcon = resources.getDrawable(R.drawable.ic_common_more, null)
        }
        toolbar.setNavigationIcon(R.drawable.ic_common_back)
    }

    /** Installs the fragment's own toolbar (same work as setToolbar). */
    protected open fun setToolbar2(toolbar: Toolbar) {
        setToolbar(toolbar)
    }

    /** The host activity as a Context (for inflating rows, layout managers...). */
    fun getHostContext(): Context = mActivity

    /** The soft keyboard was shown or hidden (only with mInterestedInKeyboardEvents set). */
    override fun onSoftKeyboardStateChanged(isKeyboardShown: Boolean) {
    }

    protected open fun onPreferenceChanged(preferences: SharedPreferences?, key: String?) {

    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        // Note views get no toolbar shadow; all other fragments do.
        return this !is NoteViewFragment
    }

    companion object {

        @JvmField
        val LOG: Logger = Logger.create(EvernoteFragment::class.java)
    }
}
