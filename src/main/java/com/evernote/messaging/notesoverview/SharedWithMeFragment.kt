/*
 * Shows the user the notes and notebooks shared with them, grouped and sorted, with search,
 * filter, sort and pull-to-refresh controls. onCreate injects the view-model factory and
 * scheduler, onViewCreated builds the toolbar, swipe layout, search header, filter bar and
 * adapter, and onStart then wires Rx streams between them and the view model. State from the view
 * model flows one way into the adapter, filter bar, empty views and floating sort header, while
 * clicks, sort-dialog results and sync broadcasts are mapped to SharedWithMeAction values and fed
 * back through viewModel.accept or subscribe(viewModel). onViewCreated must run before onStart
 * because the adapter, list and filter-bar views it creates are used there, and onStop clears
 * every subscription that onStart added. The companion's extension functions give outside helpers
 * access to the fragment's private views and state.
 */
package com.evernote.messaging.notesoverview

import accountstore.AccountExtras
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.FilterType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.OnShareFilterSelectedListener
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.ShareFilterItem
import com.evernote.messaging.notesoverview.shortcut.CreateShortcutDialog
import com.evernote.messaging.notesoverview.sort.SortOptionsDialogFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.SearchManager2
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.DisplayUtil
import com.evernote.util.ToolbarUtils
import com.evernote.util.ViewUtils
import com.google.android.material.snackbar.Snackbar
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import functionutils.RxDefaults
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import app.util2.Utils
import services.ServiceLocator
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.math.max
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import com.jakewharton.rxbinding2.widget.RxAbsListView
import app.rx.UnitMapper
import app.messaging.prefs.messageAttachmentGroupOrder
import io.reactivex.Observable as Observable2
import io.reactivex.Scheduler
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import app.screen.args.forwardedExtras
import app.screen.args.screenTitle
import rx.shareReplay

/**
 * This fragment enables the user to view a list of notes shared with them
 */
class SharedWithMeFragment : BaseFragment(), OnShareFilterSelectedListener {

    /**
     * Supplied by the component built in onCreate; the viewModel delegate needs it, so viewModel
     * must not be read before injection.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Scheduler used to deliver most state-driven UI updates; injected so the thread can be chosen
     * by the component.
     */
    @Inject
    lateinit var mainThreadScheduler: Scheduler

    /**
     * Assigned at the end of onViewCreated; onStart and the companion accessors assume it is
     * already set.
     */
    private lateinit var adapter: SharedWithMeAdapter
    private lateinit var searchManager: SearchManager2
    private lateinit var searchHeader: ViewGroup
    /**
     * Inflated from its ViewStub on first demand and then reused, so it stays null until an empty
     * state is first shown.
     */
    private var emptyView: ViewGroup? = null
    private var emptyFilterView: ViewGroup? = null
    /**
     * True only when the fragment was created without saved state; cleared after the first groups
     * are rendered.
     */
    private var firstLoad: Boolean = false
    /**
     * Mirrors whether the floating sort header is shown and drives shouldToolbarCastShadow.
     */
    private var floatingHeaderVisible: Boolean = false

    // Created lazily on first access and bound to the fragment lifecycle
    private val viewModel: SharedWithMeViewModel by object : ReadOnlyProperty<Fragment, SharedWithMeViewModel> {
        // Cached instance, so the provider lookup and lifecycle observer registration happen once
        // per delegate.
        private var value: SharedWithMeViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeViewModel {
            if (value == null) {
                // Resolved through the injected factory, so this first access throws if injection
                // has not happened yet.
                val model = ViewModelProvider(thisRef, factory).get(SharedWithMeViewModel::class.java)
                // The view model is attached as a lifecycle observer of the fragment at the same
                // moment it is first fetched.
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                value = model
            }
            return value!!
        }
    }

    /**
     * Holds every subscription made in onStart so onStop can drop them together.
     */
    private val disposables = CompositeDisposable()

    companion object {

        /**
         * Update search header
         */
        fun SharedWithMeFragment.updateSearchHeader(show: Boolean) {
            // The header stays hidden while search mode is active, even when show is true; only
            // its first child is toggled, not the header itself.
            val hidden = !show || searchManager.isSearchMode
            searchHeader.getChildAt(0).visibility = if (hidden) View.GONE else View.VISIBLE
        }

        /**
         * Sets the filter_empty_view to visible or gone
         */
        fun SharedWithMeFragment.updateEmptyFilterView(show: Boolean) {
            // A ViewStub can be inflated only once, so the inflated view is kept in
            // emptyFilterView and reused on later calls.
            if (show) {
                if (emptyFilterView == null) {
                    emptyFilterView = requireView().findViewById<ViewStub>(R.id.filter_empty_view).inflate() as ViewGroup
                }
                emptyFilterView!!.visibility = View.VISIBLE
            } else {
                // Nothing to hide if the stub was never inflated.
                if (emptyFilterView != null) {
                    emptyFilterView!!.visibility = View.GONE
                }
            }
        }

        /**
         * Sets the empty view image and text details
         */
        fun SharedWithMeFragment.updateEmptyView(show: Boolean) {
            // Title and text are set only on the first inflation, since they never change
            // afterwards.
            if (show) {
                if (emptyView == null) {
                    emptyView = requireView().findViewById<ViewStub>(R.id.empty_view).inflate() as ViewGroup
                    emptyView!!.findViewById<TextView>(R.id.empty_view_title).setText(R.string.shared_is_empty_title)
                    emptyView!!.findViewById<TextView>(R.id.empty_view_text).setText(R.string.shared_is_empty_desc)
                }
                emptyView!!.visibility = View.VISIBLE

                // The image is set each time the view is shown, not only on first inflation.
                emptyView!!.findViewById<ImageView>(R.id.empty_view_image).setImageResource(R.drawable.redesign_shortcut_empty)

            } else {
                // Safe-call leaves the stub uninflated when an empty state was never needed.
                emptyView?.visibility = View.GONE
            }
        }


        /**
         * Updates the floating header visibility and title
         */
        fun SharedWithMeFragment.updateFloatingHeader(isComingSoon: Boolean, title: String) {
            // Stored before the view lookup so the toolbar shadow state stays right even when the
            // view is already gone.
            floatingHeaderVisible = isComingSoon
            val floatingHeader = view?.findViewById<View>(R.id.floating_header) ?: return

            // INVISIBLE rather than GONE keeps the header's layout space, so the list does not
            // jump as it appears and disappears.
            floatingHeader.visibility = if (isComingSoon) View.VISIBLE else View.INVISIBLE

            // Re-evaluates the toolbar shadow now that shouldToolbarCastShadow may return a
            // different value.
            ToolbarUtils.refreshToolbarShadow2(requireActivity(), this)

            val header = requireView().findViewById<View>(R.id.floating_header)
            val titleView = header.findViewById<TextView>(R.id.title)
            titleView.text = title
        }

        /**
         * Updates the filter bar with the specific filter icon and name based on the filter type
         * and shows the filter bar to the user
         */
        fun SharedWithMeFragment.updateFilterBar(filterValue: ShareFilterItem?) {
            // Both views come from filter_bar_layout, which onViewCreated inflates into this
            // container.
            val filterBar = requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
            val filterItemView = filterBar.findViewById<FrameLayout>(R.id.filter_item_view)
            // Overwrite existing view with new one
            filterItemView.removeAllViews()

            // Render component based on filter type
            if (filterValue != null) {
                val container = requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
                container.visibility = View.VISIBLE
                // Notebook and note filters share one chip layout, while a sender filter uses its
                // own layout with name and avatar.
                when (filterValue.filterType) {
                    FilterType.NOTEBOOKS -> {
                        addFilterTypeItem(filterItemView, R.string.notebooks, filterValue.filterType)
                    }
                    FilterType.NOTES -> {
                        addFilterTypeItem(filterItemView, R.string.notes, filterValue.filterType)
                    }
                    FilterType.SHARED_BY_USER -> {
                        val view = LayoutInflater.from(requireContext()).inflate(R.layout.shared_by_filter_item, null, false)
                        filterItemView.addView(view)
                        // A SHARED_BY_USER filter must carry a sender; a null one throws here.
                        val sender = filterValue.sender!!
                        view.findViewById<TextView>(R.id.shared_by_name).apply {
                            setTextAppearance(R.style.shared_filter_bar_text)
                            text = sender.contactName
                        }
                        view.findViewById<AvatarImageView>(R.id.shared_by_avatar).setAvatarUrl(sender.photoUrl)
                    }
                    FilterType.KEYWORD -> {
                        TODO()
                    }
                }
            } else {
                val container = requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
                // A null filter hides the bar entirely, which is what ListStateMapper produces
                // when no filter is set.
                container.visibility = View.GONE
            }
            // The bar's visibility affects the toolbar shadow, so it is refreshed after either
            // branch.
            ToolbarUtils.refreshToolbarShadow2(requireActivity(), this)
        }

        /**
         * Removes child fragment from host fragment
         */
        fun SharedWithMeFragment.resetChildFragment() {
            // Public entry to the private removeChildFragment.
            removeChildFragment()
        }

        /**
         * return adapter from the fragment
         */
        fun SharedWithMeFragment.getAdapter() = adapter

        /**
         * return firstload from the fragment
         */
        fun SharedWithMeFragment.isFirstLoad() = firstLoad

        /**
         * return handler from the fragment
         */
        fun SharedWithMeFragment.getHandler() = mHandler

        /**
         * return searchManager from fragment
         */
        fun SharedWithMeFragment.getSearchManager() = searchManager

        /**
         * return viewModel from the fragment
         */
        fun SharedWithMeFragment.getViewModelOf() = viewModel

        // Lets helpers outside the class mark the first-load handling as done or pending.
        fun SharedWithMeFragment.setFirstLoad(state: Boolean) {
            this.firstLoad = state
        }
    }

    /**
     * Removes whatever fragment is in the child container and hides the container, e.g. the filter
     * picker once a filter is chosen.
     */
    private fun removeChildFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_fragment_container)
        if (fragment != null) {
            // commit() is asynchronous, but the container is hidden right away below so the UI
            // does not wait for it.
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        requireView().findViewById<FrameLayout>(R.id.child_fragment_container).visibility = View.GONE
    }

    /**
     * Inflated without a parent and added by hand, hence the lint suppression.
     */
    @SuppressLint("InflateParams")
    private fun addFilterTypeItem(parent: ViewGroup, @StringRes textRes: Int, filterType: FilterType) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.shared_filter_type_item, null, false)
        parent.addView(view)
        view.findViewById<TextView>(R.id.filter_text).setText(textRes)
        val iconView = view.findViewById<ImageView>(R.id.filter_icon)
        // NOTEBOOKS and any other type get the notebook drawable, and NOTES gets the all-notes
        // icon.
        val iconRes = when (filterType) {
            FilterType.NOTEBOOKS -> R.drawable.redesign_vd_notebook
            FilterType.NOTES -> R.mipmap.ic_notebook_allnote
            else -> R.drawable.redesign_vd_notebook
        }
        view.findViewById<ImageView>(R.id.filter_icon).setImageResource(iconRes)
    }

    /**
     * Exhaustive over SortField, so adding a field forces a new label here.
     */
    fun getSortOrderTitle(orderType : MessageAttachmentGroup.SortField) = when(orderType) {
        MessageAttachmentGroup.SortField.USER -> getString(R.string.shared_by)
        MessageAttachmentGroup.SortField.DATE_SHARED -> getString(R.string.sort_date_shared)
        MessageAttachmentGroup.SortField.TITLE -> getString(R.string.title)
    }

    override fun applyToolbar(showShadow: Boolean, forceShadow: Boolean) {
        // Ignores the caller's forceShadow and always passes true.
        return super.applyToolbar(showShadow, true) // always force the shadow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection
        val componentBuilder = ServiceLocator.get(this, SharedWithMeComponentProvider::class.java).componentBuilder()
        // The fragment is handed to the builder before build so the component can bind to it;
        // inject then fills factory and mainThreadScheduler.
        componentBuilder.fragment(this)
        componentBuilder.build().inject(this)

        setToolbarTitle(getString(R.string.sharing_title))

        // A restored fragment (non-null state) skips both first-load auto-selection and screen
        // tracking.
        firstLoad = savedInstanceState == null
        if (savedInstanceState == null) {
            Tracker.trackScreen("/workChat_shared_content")
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.message_notes_overview_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getMenuResId(): Int {
        return R.menu.messages_notes_overview_fragment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.create_android_shortcut -> {
                Tracker.trackEventWithValue("internal_android_option", "MessageNotesOverview", "createShortcut", 0L)
                // Shortcut arguments are the account, current title and launch-intent extras,
                // which the dialog reads back from its Bundle.
                val account = getAccount()
                val screenTitle = title
                var launcher: Bundle? = launchIntent?.extras

                //Let the dialog do the work
                val dialog = CreateShortcutDialog()

                //Now set up the args
                val b = Bundle()
                AccountExtras.putAccount(b, account)
                b.screenTitle = screenTitle
                // Extras are forwarded even when absent, as an empty Bundle, so the dialog always
                // gets a value.
                if (null == launcher) {
                    launcher = Bundle.EMPTY
                }
                b.forwardedExtras = launcher

                dialog.arguments = b
                dialog.show(childFragmentManager, "CreateShortcutDialog")

                return true
            }
            R.id.settings -> {
                startActivity(Intent(requireContext(), EvernotePreferenceActivity::class.java))
                return true
            }
            R.id.sort_options -> {
                Tracker.trackEventWithValue("internal_android_option", "MessageNotesOverview", "sort", 0L)
                Tracker.trackEvent("sharing", "show_sort_by", "blank")

                // Current order is passed in so the dialog can show it; the choice returns through
                // onActivityResult with request code 6129.
                val sortField = this.viewModel.sortOrder
                SortOptionsDialogFragment().apply {
                    arguments = Bundle().apply {
                        this.messageAttachmentGroupOrder = sortField
                    }
                    // The same code 6129 must match the branch in onActivityResult or the result
                    // is passed to the superclass.
                    setTargetFragment(this@SharedWithMeFragment, 6129)
                    show(this@SharedWithMeFragment.requireFragmentManager(), "SortOptionsDialogFragment")
                }

                return true
            }
            R.id.sync -> {
                // Shows the refresh indicator before the sync starts; the finished sync arrives as
                // a broadcast handled by handleIntent.
                beginPullRefresh()
                MessageSyncService.startSync(getAccount())
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fragment has become visible
     */
    override fun onStart() {
        // All subscriptions below are rebuilt on every start and dropped in onStop, so none
        // outlive the visible period.
        super.onStart()

        val onError = RxDefaults.errorHandler
        val onComplete = RxDefaults.completeHandler

        // 1. Handle groups
        val groups = viewModel.observeState()
                .map(StateGroupsMapper)
                .distinctUntilChanged()
        // distinctUntilChanged above means identical group lists do not re-render; this stream is
        // reused by the scroll handler's withLatestFrom.
        val groupsObservable = groups.shareReplay()
        // 2. Handle Order
        val order = viewModel.observeState()
                .map(StateOrderMapper)
                .distinctUntilChanged()
        // Reused by the group/order combiner, the sort header renderer and the sort-click handler.
        val orderObservable = order.shareReplay()

        // Handle group order change
        val groupsOrderPairObservable = Observable2.combineLatest(
                groupsObservable,
                orderObservable,
                GroupsOrderCombiner<List<MessageAttachmentGroup>, MessageAttachmentGroupOrder, Pair<List<MessageAttachmentGroup>, MessageAttachmentGroupOrder>>())

        // combineLatest waits until both groups and order have emitted once, then re-renders
        // whenever either changes.
        disposables += groupsOrderPairObservable
                .observeOn(mainThreadScheduler)
                .subscribe(Consumer { (resultGroups, order) ->
                    adapter.updateGroups(resultGroups, order)

                    // Runs once per fresh creation: on a tablet with a detail pane, the item at
                    // adapter position 1 is opened automatically if it is a SharedWithMeItem.
                    if (isFirstLoad()) {
                        setFirstLoad(false)
                        val activity = requireActivity()
                        val item = adapter.getItem(1)
                        if (item is SharedWithMeItem && DisplayUtil.isTablet() && activity is TabletMainActivity) {
                            if (activity.hasDetailPane()) {
                                adapter.onItemClicked(item)
                            }
                        }
                    }
                }, onError, onComplete, RxDefaults.subscribeHandler())

        //Handle Filter change
        val filteredSharedItemObservable = viewModel.observeState()
                .map(ListStateMapper)
                .distinctUntilChanged()

        // Filter bar updates only when the rendered filter item changes, thanks to
        // distinctUntilChanged.
        disposables += filteredSharedItemObservable
                .observeOn(mainThreadScheduler)
                .subscribe(Consumer<SharedWithMeState.RenderedFilterItem> { filterItem ->
                    updateFilterBar(filterItem.filterItem)
                }, onError, onComplete, RxDefaults.subscribeHandler())

        // No distinctUntilChanged here, so every state emission re-applies both empty views and
        // shows the snackbar again while showFle is true.
        val filterEmptyViewObservable = viewModel.observeState()
        disposables += filterEmptyViewObservable
                .observeOn(mainThreadScheduler)
                .subscribe(Consumer { state ->
                    updateEmptyView(state.showEmptyState)
                    // The plain empty view and the filter empty view are driven independently by
                    // two state flags.
                    updateEmptyFilterView(state.showFilterEmptyState)
                    if (state.showFle) {
                        Snackbar.make(requireView().findViewById<LinearLayout>(R.id.search_list_root_container),
                                R.string.shared_with_me_fle,
                                Snackbar.LENGTH_SHORT).show()
                    }
                }, onError, onComplete, RxDefaults.subscribeHandler())

        //Handle current group order changed
        disposables += orderObservable
                .observeOn(mainThreadScheduler)
                .subscribe(Consumer<MessageAttachmentGroupOrder> { sortOrder ->
                    requireView().findViewById<View>(R.id.floating_header)
                            .findViewById<TextView>(R.id.sort_order).text = getSortOrderTitle(sortOrder.sortField)
                    // The arrow turns 180 degrees for descending order and back to 0 for
                    // ascending.
                    requireView().findViewById<View>(R.id.floating_header).findViewById<ImageView>(R.id.down_arrow)
                            .animate().rotation(if (sortOrder.descending) 180f else 0f)

                }, onError, onComplete, RxDefaults.subscribeHandler())

        // scrollEvents requires the list to exist, so this depends on onViewCreated having run.
        val mappedListScrollEvent = RxAbsListView.scrollEvents(requireView().findViewById<ListView>(R.id.list))
                .withLatestFrom(groupsObservable, BiFunction { scrollEvent, currentGroups ->
                    val isComingSoon = scrollEvent.visibleItemCount() != 0 && scrollEvent.firstVisibleItem() > 0
                    // The header count is subtracted so the index refers to group rows; e.g.
                    // firstVisibleItem 3 with one search header asks for position 2, and a null
                    // title becomes an empty string.
                    val title = Utils.getGroupTitle(currentGroups, scrollEvent.firstVisibleItem() - requireView().findViewById<ListView>(R.id.list).headerViewsCount) ?: ""
                    // The header counts as visible only when items are on screen and the first
                    // visible one is past position 0, i.e. past the search header.
                    Pair(isComingSoon, title)
                })

        // 3. Floating Coming Soon Header
        // Every time there's a scroll event, capture and join the latest group at that scrolled position
        // to set coming soon subheader text
        disposables += mappedListScrollEvent.distinctUntilChanged()
                .startWith(Pair(false, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (isComingSoon, title) ->
                    updateFloatingHeader(isComingSoon, title)
                    // Pull-to-refresh end target is recomputed after each header change, since
                    // getRefreshOffset depends on the header's visibility.
                    val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
                    swipeRefreshLayout.setProgressViewEndTarget(true, getRefreshOffset())
                }, onError, onComplete, RxDefaults.subscribeHandler())

        // handle clicking on clicking GroupOrder
        val groupOrderClickObservable= Observable2.merge(
                RxView.clicks(requireView().findViewById<View>(R.id.floating_header)).map(UnitMapper),
                adapter.observeHeaderClicks()
        ).withLatestFrom(orderObservable, GroupOrderClickCombiner())

        // Clicks on either the floating header or an adapter header flip the current direction;
        // e.g. descending true yields ChangeSortOrderAction(false).
        groupOrderClickObservable.subscribe(viewModel).also {
            disposables += it
        }

        // 4. handle clicking on item
        val attachmentClickObservable = adapter.observeItemClicks()
        // The view model receives each clicked item as an ItemClickAction.
        attachmentClickObservable.map(AttachmentClickMapper).subscribe(viewModel)
                .also {
                    disposables += it
                }

        // 5. handle clicking on Clear filter
        val filterBar: FrameLayout = requireView().findViewById(R.id.filter_bar_container)

        // This view lives inside the filter_bar_layout inflated in onViewCreated.
        val clearFilterText = filterBar.findViewById<ImageView>(R.id.clear_filter_text_image_view)
        val clearFilterObservable = RxView.clicks(clearFilterText).map(UnitMapper)

        // Clearing sends ShareFilterItem.keywordFilter as the new filter rather than a null
        // filter.
        clearFilterObservable
                .map(ClearFilterMapper)
                .subscribe(viewModel)
                .also {
                    disposables += it
                }
    }

    override fun onStop() {
        // clear() disposes the subscriptions but keeps the composite usable, so the next onStart
        // can add to it again.
        disposables.clear()
        super.onStop()
    }

    override fun registerSyncActions(intentFilter: IntentFilter?) {
        // These three actions are exactly the ones handleIntent reacts to.
        intentFilter?.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        intentFilter?.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        intentFilter?.addAction("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Step 1: Track Entering Screen
        Tracker.trackEventWithData("SHARING_NOTE",  "Share_with_me_page", "ShowPage", null)

        //Step 2: Gets a reference to Toolbar
        val ownToolbar = requireView().findViewById<View>(R.id.toolbar_include) as Toolbar
        // Stored in the base class's toolbar field so the base toolbar handling works on this
        // fragment's own toolbar.
        toolbar = ownToolbar
        ownToolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_green)
        ownToolbar.setNavigationIcon(resources.getDrawable(R.drawable.ic_back_green))

        val swipeRefreshLayout = requireView().findViewById<View>(R.id.pull_to_refresh_container) as SwipeRefreshLayout
        this.swipeRefreshLayout = swipeRefreshLayout
        // Pull-to-refresh is blocked while either the child being checked or the list can still
        // scroll upward.
        swipeRefreshLayout.setOnChildScrollUpCallback { _, view ->
            view?.canScrollVertically(-1) == true ||
                    this@SharedWithMeFragment.view?.findViewById<ListView>(R.id.list)?.canScrollVertically(-1) == true
        }
        setSwipeRefreshLayout(swipeRefreshLayout, this)
        //Step4: Search Manager setup
        val inflater = LayoutInflater.from(requireContext())
        val listView = requireView().findViewById<ListView>(R.id.list)
        // create top header for search field
        searchHeader = inflater.inflate(R.layout.list_search_layout, listView, false) as ViewGroup
        val searchButton = searchHeader.findViewById<View>(R.id.search_button)
        val hint = searchHeader.findViewById<TextView>(R.id.search_hint)
        with(hint) {
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = true
            setText(R.string.find_shared_note_notebooks)
        }
        listView.addHeaderView(searchHeader)
        val searchListener = SearchTextWatcher(this)
        searchManager = SearchManager2(requireActivity(), this, requireActivity().getString(R.string.find_shared_note_notebooks), searchListener, searchHeader, searchButton, listView)
        // The inset provider is set only for premium accounts.
        if (account.info().isPremiumServiceLevel) {
            searchManager.setInsetProvider(SharedWithMeOffsetProvider())
        }

        // Each callback receives this fragment so search start, end and dismissal can act on it.
        searchManager.setEndCallback(HideLoadingRunnable(this))
        searchManager.setDismissCallback(ResetFilterRunnable(this))
        searchManager.setStartCallback(ShowFilterRunnable(this))
        searchButton.setOnClickListener(searchManager)

        // Attaches the filter bar layout into its container; updateFilterBar and the clear-filter
        // click in onStart look up views inside it.
        inflater.inflate(R.layout.filter_bar_layout, requireView().findViewById<FrameLayout>(R.id.filter_bar_container), true)
        ViewUtils.setShadow(requireActivity(), requireView().findViewById<FrameLayout>(R.id.filter_bar_container), true)

        // Created last, after searchManager, since the adapter takes it as a constructor argument.
        adapter = SharedWithMeAdapter(requireActivity(), getAccount(), this, searchManager)
        listView.adapter = adapter
    }

    override fun shouldToolbarCastShadow(): Boolean {
        // The toolbar drops its shadow while the floating sort header is showing.
        return !floatingHeaderVisible
    }

    override fun startPullToRefreshSync() {
        MessageSyncService.startSync(getAccount())
    }

    /**
     * Handles result from sort dialog
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6129 -> {
                data?.extras?.let {
                    // Only the sort field from the returned order is forwarded; a null Intent or
                    // missing extras does nothing.
                    this@SharedWithMeFragment.viewModel.accept(SharedWithMeAction.ChangeOrderTypeAction(it.messageAttachmentGroupOrder.sortField))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleIntent(context: Context, intent: Intent): Boolean {
        when (intent.action) {
            "com.obnevio.action.MESSAGE_SYNC_DONE", "com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED", "com.obnevio.action.THREAD_STATE_UPDATED" -> {
                // Any of the three sync-related broadcasts sends ClearAction and reports the
                // intent as handled.
                viewModel.accept(SharedWithMeAction.ClearAction)
                return true
            }
        }
        return false
    }

    override fun isMessageThreadList(): Boolean {
        return true
    }

    override fun onFilterSelected(item: ShareFilterItem) {
        // The child container is cleared before the new filter is sent to the view model.
        removeChildFragment()

        viewModel.accept(SharedWithMeAction.ChangeFilterItemAction(item))
    }

    override fun getFragmentName() = "SharedWithMeFragment"

    fun closeSearch() {
        // searchManager is only assigned in onViewCreated, so this may be called before the view
        // exists.
        if (::searchManager.isInitialized) { // dismiss the searchManager only when it is initialized
            if (searchManager.isSearchMode) {
                searchManager.dismissSearch()
            }
        }
    }

    override fun getRefreshOffset(): Int {

        val listView = requireView().findViewById<ListView>(R.id.list)
        // Position 0 means the search header is on screen: a header 60 px high gives 60 * 5 / 3 =
        // 100.
        val initalOffset = when (listView.firstVisiblePosition) {
            0 -> {
                ViewUtils.getVisibleHeight(searchHeader) * 5 / 3
            }
            else -> {
                val floatingHeaderView = view?.findViewById<View>(R.id.floating_header)
                if (floatingHeaderView != null && floatingHeaderView.visibility == View.VISIBLE) {
                    // When scrolled with the floating header showing, the offset is twice its
                    // height, e.g. 48 px gives 96.
                    2 * floatingHeaderView.height
                } else {
                    CustomSwipeRefreshLayout.DEFAULT_REFRESH_OFFSET
                }
            }
        }
        // The result is never below the default offset, whichever branch was taken.
        return max(CustomSwipeRefreshLayout.DEFAULT_REFRESH_OFFSET, initalOffset)
    }

    private object StateGroupsMapper : Function<SharedWithMeState, List<MessageAttachmentGroup>> {
        /**
         * Projects the groups out of each state so the groups stream can be deduplicated on its
         * own.
         */
        override fun apply(state: SharedWithMeState): List<MessageAttachmentGroup> = state.attachmentGroups
    }

    private object StateOrderMapper : Function<SharedWithMeState, MessageAttachmentGroupOrder> {
        /**
         * Projects the sort order so order changes are detected separately from group changes.
         */
        override fun apply(state: SharedWithMeState): MessageAttachmentGroupOrder = state.order
    }

    private object ListStateMapper : Function<SharedWithMeState, SharedWithMeState.RenderedFilterItem> {
        /**
         * Maps a missing filter to RenderedFilterItem(null) so the stream never carries null and
         * updateFilterBar can hide the bar.
         */
        override fun apply(state: SharedWithMeState): SharedWithMeState.RenderedFilterItem = state.renderedFilterItem ?: SharedWithMeState.RenderedFilterItem(null)
    }

    private class GroupsOrderCombiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
        override fun apply(t1: T1, t2: T2): R {
            // Packs the latest groups and order into the Pair that the render subscriber
            // destructures.
            return (Pair(t1 as List<MessageAttachmentGroup>, t2 as MessageAttachmentGroupOrder) as R)
        }
    }

    private class GroupOrderClickCombiner : BiFunction<Unit, MessageAttachmentGroupOrder, SharedWithMeAction> {
        override fun apply(t1: Unit, t2: MessageAttachmentGroupOrder): SharedWithMeAction {
            // The click payload is ignored; only the latest order's direction is read and
            // inverted.
            return SharedWithMeAction.ChangeSortOrderAction(!t2.descending)
        }
    }

    private object AttachmentClickMapper : Function<SharedWithMeItem, SharedWithMeAction> {
        override fun apply(item: SharedWithMeItem): SharedWithMeAction {
            // Wraps each clicked item so the view model receives all clicks as actions.
            return SharedWithMeAction.ItemClickAction(item)
        }
    }

    private object ClearFilterMapper : Function<Unit, SharedWithMeAction> {
        override fun apply(t: Unit): SharedWithMeAction {
            // Every clear click produces the same action, carrying the keyword filter.
            return SharedWithMeAction.ChangeFilterItemAction(ShareFilterItem.keywordFilter)
        }
    }
}
