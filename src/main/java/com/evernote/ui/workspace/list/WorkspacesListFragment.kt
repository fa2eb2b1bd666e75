/*
 * Shows the list of workspaces for the current account and reacts to the results of the screens it
 * opens. UI events (a search string plus a refresh flag that flips on each finished sync) go to
 * the presenter. The presenter's state stream is subscribed in onStart and disposed in onStop.
 * Each finished state toggles the empty view, attaches the adapter the first time and replaces the
 * adapter's data. onCreate must run before onActivityResult, and onCreateView before onStart,
 * because these steps use fields set there.
 */
package com.evernote.ui.workspace.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView

import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evernote.EvernoteComponent
import com.evernote.AppPreferences
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.workspace.create.CreateWorkspaceActivity
import com.evernote.ui.workspace.create.CreateWorkspaceTabletActivity
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.evertask.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import services.ServiceLocator

import logging.Logger2



import app.broadcast.isNightModeEnabled

import workspaces.WorkspacesListPresenter
import workspaces.WorkspacesListState
import workspaces.WorkspacesListUiState
import workspaces.WorkspacesListView

/**
 * Doubles as its own WorkspacesListView, so the presenter is paired with this fragment's lifecycle
 * and UI events.
 */
class WorkspacesListFragment : ObservableFragment<WorkspacesListState, WorkspacesListUiState, WorkspacesListPresenter, WorkspacesListView>(), WorkspacesListView {

    private lateinit var emptyImage: ImageView

    private lateinit var listView: RecyclerView

    private lateinit var emptyViewStub: ViewStub

    private lateinit var disposables: CompositeDisposable

    private lateinit var emptyView: ViewGroup

    private lateinit var workspaceDashboardLoader: WorkspaceDashboardLoader

    /**
     * The relay holds "" from the start and replays its latest value to each subscriber, so
     * combineLatest in getUiEvents can emit without waiting for a search entry.
     */
    private val searchState = BehaviorRelay.createDefault("")

    private lateinit var listAdapter: RecyclerViewHeaderAdapter<WorkspaceDataObject>

    /**
     * Tablets always show the empty-state image; phones show it only in portrait. With no context
     * the orientation check is null, so a phone gets GONE.
     */
    private fun getEmptyImageVisibility(): Int {
        return if (DisplayUtil.isTablet2() ||
            context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT)
            View.VISIBLE else View.GONE
    }

    /**
     * The presenter reads the app preferences and the workspace DAO of the fragment's account.
     */
    override fun createPresenter(): WorkspacesListPresenter {
        return WorkspacesListPresenter(
            AppComponents.prefs(),
            account.workspaceDao(),
        )
    }

    /**
     * A null filter is ignored. The filter is always recorded through addSyncActions, but it is
     * passed to the activity only while attached.
     */
    override fun registerSyncActions(syncIntent: IntentFilter?) {
        if (syncIntent == null) {
            return
        }
        addSyncActions(syncIntent)
        if (isAttachedToActivity) {
            (mActivity as EvernoteFragmentActivity).setSyncIntentFilter(syncIntent)
        }
    }

    override fun getUiEvents(): Observable<WorkspacesListUiState> {
        // Every finished sync forces a refresh: true, then false again.
        val n: Observable<Boolean> = SyncService.observeEvents(SyncBroadcast.SyncDone::class.java)
            .map(Function<Any, Boolean> { true })
            .startWith(true)
            .flatMap(Function<Boolean, Observable<Boolean>> { Observable.just(true, false) })
            .distinctUntilChanged()
        // combineLatest emits only once both sources have a value. With the default search of "",
        // the first events are ("", true) and then ("", false). The lambda's first argument is the
        // search string, and the middle field is always "".
        return Observable.combineLatest(
            searchState,
            n,
            BiFunction<String, Boolean, WorkspacesListUiState> { context, forceRefresh ->
                WorkspacesListUiState(context, "", forceRefresh)
            }
        )
    }

    @MenuRes
    override fun getMenuResId(): Int {
        return R.menu.workspace_menu
    }

    /**
     * The number is returned unchanged to the base class.
     */
    override fun getDialogId(): Int {
        return 5625
    }

    fun getRefreshContainerId(): Int {
        return CustomSwipeRefreshLayout.REFRESH_CONTAINER_ID
    }

    fun shouldEnablePullToRefresh(): Boolean {
        return false
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // Only sync intents are consumed, and their "message" extra, which may be null, goes to
        // the refresh toast. Any other intent returns false.
        if (intent != null && isSyncIntent(intent)) {
            finishRefreshWithToast(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A new workspace is opened only on RESULT_OK with data. A missing GUID or name extra
            // becomes "". The tooltip flag is cleared first, so the tooltip is not offered again.
            REQUEST_ADD_SPACE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AppComponents.prefs().shouldShowWorkspacesTooltipFlag.set(false)
                    startActivityForResult(
                        WorkspaceDetailFragment.newInstanceIntent(
                            account,
                            data.getStringExtra("EXTRA_CREATED_WORKSPACE_GUID") ?: "",
                            data.getStringExtra("EXTRA_CREATED_WORKSPACE_NAME") ?: ""
                        ),
                        REQUEST_OPEN_DETAIL_SPACE,
                        null
                    )
                }
            }
            // This runs for any result code. Leaving the detail screen prefetches the dashboard
            // web view in the current night mode for the next visit. It needs
            // workspaceDashboardLoader from onCreate.
            REQUEST_OPEN_DETAIL_SPACE -> {
                val webView: WorkspaceDashboardWebView = WorkspaceDashboardWebView.obtain(mActivity)
                workspaceDashboardLoader.prefetch(webView, mActivity.isNightModeEnabled())
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation changes the result of getEmptyImageVisibility, so the image is recomputed
        // here. Before updateEmptyView has run once, emptyImage is uninitialized and is skipped.
        if (::emptyImage.isInitialized) {
            emptyImage.visibility = getEmptyImageVisibility()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is fetched here and not in onCreateView, because onActivityResult uses it and
        // does not depend on the view.
        workspaceDashboardLoader = ServiceLocator.get(mActivity, EvernoteComponent::class.java).getWorkspaceComponent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val activity = mActivity as EvernoteFragmentActivity
        setToolbarTitle(activity.getString(R.string.workspaces))
        val view = inflater.inflate(R.layout.workspace_list_fragment, container, false) as ViewGroup
        setToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        emptyViewStub = view.findViewById<ViewStub>(R.id.empty_view)
        listView = view.findViewById<RecyclerView>(R.id.list)
        val linearLayoutManager = LinearLayoutManager(activity)
        listView.layoutManager = linearLayoutManager
        // The refresh gesture starts only when neither the given child nor the list can scroll
        // further up, meaning the list is at its top.
        val refresher = view.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        refresher.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return child != null && child.canScrollVertically(-1) ||
                    listView.canScrollVertically(-1)
            }
        })
        setSwipeRefreshLayout(refresher, this)
        // The adapter starts empty and is not yet attached. onStart attaches it on the first
        // non-progress state, so no empty list is shown before data arrives.
        listAdapter = WorkspacesListAdapter(this, listOf())
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The tablet check picks which create screen opens. Both report back under
            // REQUEST_ADD_SPACE.
            R.id.create_space -> {
                startActivityForResult(
                    Intent(
                        mActivity,
                        if (DisplayUtil.isTablet2()) CreateWorkspaceTabletActivity::class.java else CreateWorkspaceActivity::class.java
                    ),
                    REQUEST_ADD_SPACE
                )
            }
            R.id.settings -> startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // True means the item was handled. Unknown items return what super returns.
        return true
    }

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Key events are never consumed here.
        return false
    }

    override fun onStart() {
        super.onStart()
        // States are produced on the io scheduler and delivered on the main thread. The callbacks
        // below touch views, so they must run on the main thread.
        val d = (presenter as WorkspacesListPresenter).getSearchStates()
            .doOnNext(Consumer<WorkspacesListState> { workspacesListState ->
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(
                        3,
                        null,
                        null,
                        "XDXDXDXDXD state " + workspacesListState
                    )
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        // A new CompositeDisposable is made on every start. The one disposed in onStop would
        // immediately dispose anything added later.
        disposables = CompositeDisposable()
        disposables.add(
            d
                .doOnNext(
                    Consumer<WorkspacesListState> {
                        if (it.error != null) {
                            if (Logger2.isLoggable(3, null))
                                Logger2.log(
                                    3,
                                    null,
                                    null,
                                    "XDXDXDXDXD Error " + it.error
                                )
                        } else if (it.inProgress) {
                            if (Logger2.isLoggable(3, null))
                                Logger2.log(
                                    3,
                                    null,
                                    null,
                                    "XDXDXDXDXD Progress"
                                )
                        } else {
                            if (Logger2.isLoggable(3, null))
                                Logger2.log(
                                    3,
                                    null,
                                    null,
                                    "XDXDXDXDXD Arrays ${it.results}"
                                )
                        }
                    }
                )
                .filter(Predicate<WorkspacesListState> { !it.inProgress })
                .subscribe(object : Consumer<WorkspacesListState> {
                    override fun accept(state: WorkspacesListState) {
                        // Order matters here. The empty view is updated first, the adapter is
                        // attached once, and then the data is swapped.
                        resetProgressEndTarget(this@WorkspacesListFragment)
                        updateEmptyView(this@WorkspacesListFragment, state.results.isEmpty())
                        if (listView.adapter == null) {
                            listView.adapter = listAdapter
                        }
                        // Each state with showTooltip set adds one more LayoutChangeListener to
                        // the list.
                        if (state.showTooltip) {
                            val listener: LayoutChangeListener = LayoutChangeListener(this@WorkspacesListFragment)
                            listView.addOnLayoutChangeListener(listener)
                        }
                        // An error state still passes the filter, so its results (often an empty
                        // list) replace the shown data and can reveal the empty view.
                        listAdapter.updateData(state.results)
                    }
                })
        )
    }

    override fun onStop() {
        // This ends the state subscription. onStart must have run first, or disposables is
        // uninitialized.
        disposables.dispose()
        super.onStop()
    }

    override fun onViewDestroyed() {
    }

    override fun getFragmentName(): String {
        return "WorkspacesListFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * These request codes route results in onActivityResult. Any other code goes to super.
         */
        private var REQUEST_ADD_SPACE = 9737
        private var REQUEST_OPEN_DETAIL_SPACE = 9738

        /**
         * The safe call makes this a no-op when no swipe layout has been set.
         */
        private fun resetProgressEndTarget(fragment: WorkspacesListFragment) {
            fragment.swipeRefreshLayout?.setProgressViewEndTarget(
                true,
                CustomSwipeRefreshLayout.REFRESH_CONTAINER_ID
            )
        }

        /**
         * This is called for every final state, so the empty image's drawable and visibility are
         * refreshed each time to follow the theme and orientation.
         */
        fun updateEmptyView(fragment: WorkspacesListFragment, isEmpty: Boolean) {
            // The stub can be inflated only once, so the inflated view is kept and reused on later
            // calls until a recreated view brings a new, still attached stub.
            if (!fragment::emptyView.isInitialized || fragment.emptyViewStub.parent != null) {
                fragment.emptyView = fragment.emptyViewStub.inflate() as ViewGroup
            }
            // The image is looked up again on each call, so it always belongs to the current
            // inflated empty view.
            fragment.emptyImage = fragment.emptyView.findViewById(R.id.imageView)
            fragment.emptyImage.setImageResource(
                if (AppPreferences.useDarkTheme.value
                ) R.drawable.vd_empty_space_image_dark else R.drawable.vd_empty_space_image_light
            )
            fragment.emptyImage.visibility = fragment.getEmptyImageVisibility()
            // Only the whole empty view follows isEmpty. The image inside keeps its own
            // tablet/orientation visibility.
            fragment.emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

}
