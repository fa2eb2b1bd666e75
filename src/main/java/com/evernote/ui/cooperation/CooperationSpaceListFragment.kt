/*
 * Shows the user's co-space list with a sort header and an optional banner, using the hooks of
 * RefreshableListFragment. On the first eligible call, loadItems checks the connection before
 * adding the banner; every call then reaches loadSpaces. loadSpaces fetches the spaces off the
 * main thread. When a new list instance arrives, it recounts the owned spaces and calls fetchItems
 * to sort and show them. The sort key loadMode is read from preferences in onCreate and written
 * back after each fetchItems. RxBus events trigger reloads, and the owned-space count gates space
 * creation against the paywall limit.
 */
package com.evernote.ui.cooperation

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import com.obnevio.rxbus.RxBus
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.cooperation.itemview.CooperationSpaceBannerBinder
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.AppComponents
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.c2t.ExportManager
import com.obnevio.c2t.C2tUtils
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.evertask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import app.config2.ConfigManager
import app.velvitra.VelviTraStore
import helpers.CommonHelpers
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import app.composer.ComposerUtils
import app.obveto.PayWallManager
import io.reactivex.schedulers.Schedulers as IoSchedulers
import app.cooperation.VelviTraSortAdapter
import app.cooperation.CooperationSpaceAdapter
import model.VelviTra as VelviTraItem
import spacebean.VelviTraSortOption
import java.text.Collator
import java.util.Collections
import java.util.Locale

/**
 * 协作空间列表页
 */
class CooperationSpaceListFragment : RefreshableListFragment() {

    /**
     * Default shared preferences, set in onCreate; holds the sort key and the per-user
     * banner-closed flag.
     */
    private var preferences: SharedPreferences? = null
    private var qaButton: ImageView? = null
    /**
     * Kept so that fetchItems can pass the current sort key to the space binder.
     */
    private var spaceItemBinder: CooperationSpaceAdapter? = null
    /**
     * The last list received from the store; compared by identity in updateSpaces, and null until
     * the first load succeeds.
     */
    private var spaces: List<VelviTraItem>? = null
    /**
     * Number of spaces the user owns, recounted for each new list. It is checked against the
     * paywall limit and passed to the trash screen.
     */
    private var spaceCount = 0
    /**
     * The sort header item. fetchItems dereferences it with !!, so bindCachedItems must run before
     * the first fetchItems.
     */
    internal var sortOption: VelviTraSortOption? = null
    /**
     * Set on the first eligible load, so the banner's connection check runs at most once per
     * fragment instance.
     */
    private var bannerShown = false

    override fun bindCachedItems(items: Items) {
        // Add space sort entry
        sortOption = VelviTraSortOption().apply {
            sortKey = loadMode
            isCached = true
        }
        items.add(sortOption!!)
    }

    /**
     * The key includes the user id, so closing the banner for one account leaves it shown for
     * other accounts.
     */
    private fun getBannerCloseKey(): String {
        return "space_close_banner_${AppComponents.accountManager().account.getUserId()}"
    }

    override fun loadItems(items: Items) {
        val config = C2tUtils.loadBean<C2tSingleTextBean>("spaceBanner")
        // The banner is eligible only when all of these hold: the remote bean exists and is
        // enabled, this user has not closed it, the account is not a business user, and the status
        // is not 4.
        val eligible = config != null && config.isEnable
                && preferences?.getBoolean(getBannerCloseKey(), false) != true
                && !AppComponents.accountManager().account.info().isBusinessUser()
                && resolveAccountStatus() != 4

        // On the first eligible call, the spaces load inside addBannerAndRefresh, after the
        // connection check. Every other call loads them directly.
        if (eligible && !bannerShown) {
            bannerShown = true
            ExportManager.checkConnection { addBannerAndRefresh(this, config, items, it) }
        } else {
            loadSpaces(items)
        }
    }

    /**
     * Returns 1 if the current account is linked, 2 if another account is linked, 4 if the current
     * account is not eligible, and 3 otherwise. The checks run in that order, so a linked but
     * ineligible account gives 1.
     */
    private fun resolveAccountStatus(): Int {
        val account = AppComponents.accountManager().account
        return when {
            account.isLinkedAccount() -> 1
            AppComponents.accountManager().getAccounts().any { it.isLinkedAccount() } -> 2
            !account.info().isEligible() -> 4
            else -> 3
        }
    }

    override fun fetchItems(items: Items) {
        val spaces = spaces
        if (spaces == null) {
            refreshListState(0)
        } else {
            // Sorts the stored list in place. Mode 0 sorts by update time and mode 1 by create
            // time, both newest first. Any other mode sorts by name with a Chinese-locale
            // Collator. For example, update times 5, 9, 7 come out as 9, 7, 5.
            Collections.sort(spaces) { o1, o2 ->
                when (loadMode) {
                    // Equal times compare as 0, so their relative order is kept.
                    0 -> o2.updateTime.compareTo(o1.updateTime)
                    1 -> o2.createTime.compareTo(o1.createTime)
                    else -> Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
                }
            }
            // The items are replaced wholesale, so a shorter list drops the old entries.
            items.clear()
            if (spaces.isNotEmpty()) {
                items.addAll(spaces)
            }
            spaceItemBinder?.setMode(loadMode)
            refreshListState(1)
        }
        // Runs whether or not a list exists, which keeps the header and the stored preference in
        // step with loadMode.
        sortOption!!.sortKey = loadMode
        preferences?.edit()?.putInt("co_space_list_sort_key", loadMode)?.apply()
    }

    /**
     * Loads the spaces and refreshes the list when they changed.
     */
    private fun loadSpaces(items: Items) {
        // The store call runs on the io scheduler, and results arrive on the main thread, where
        // the items are changed.
        VelviTraStore().listVelviTraInfo()
                .subscribeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ComposerUtils() {
                    public override fun onError(e: Throwable) {
                        refreshListState(0)
                    }

                    public override fun onNext(o: Any) {
                        o as List<VelviTraItem>
                        // A repeated emission of the same list instance is ignored. For a new
                        // instance with three spaces, two of them owned, spaceCount becomes 2.
                        if (updateSpaces(o)) {
                            spaceCount = 0
                            for (space in o) {
                                if (space.isOwner) {
                                    spaceCount++
                                }
                            }
                            fetchItems(items)
                        }
                    }

                    public override fun onComplete() {}
                })
    }

    override fun onRefreshDismissed() {
        LOG10.info("coop_space: resetPullToRefreshEndPosition", null)
        swipeRefreshLayout?.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.PROGRESS_END_TARGET)
    }

    /**
     * Returns the help button only when the beta flag is on; onCreate creates qaButton under the
     * same flag.
     */
    override val customToolbarView: View?
        get() = if (isSpaceBetaEnabled()) qaButton else null

    override fun createToolbarLayoutParams(): Toolbar.LayoutParams {
        // A square of 25 dp on each side, anchored to the left of the toolbar.
        val size = DisplayUtils.dpToPx(25f)
        return Toolbar.LayoutParams(size, size, Gravity.LEFT)
    }

    override fun getRefreshOffset() = CustomSwipeRefreshLayout.PROGRESS_END_TARGET

    @Keep
    @RxBusSubscribe
    fun createSpaceSuccess(event: String) {
        // Any other string posted on the bus is ignored.
        if (event == "rxbus_create_space_success") {
            recyclerView?.scrollToPosition(0)
        }
    }


    /**
     * Registers binders for the three item types that can appear: the banner bean, the sort header
     * and each space.
     */
    override fun setupAdapter(adapter: MultiTypeAdapter) {
        spaceItemBinder = CooperationSpaceAdapter()
        val sortAdapter = VelviTraSortAdapter()
        sortAdapter.setListener(this@CooperationSpaceListFragment)
        adapter.register(C2tSingleTextBean::class.java, CooperationSpaceBannerBinder(object : CooperationSpaceBannerBinder.BannerActionListener {
            override fun onUrlClick(url: String) {
                // The URL opens only while a host activity exists; the banner is then dismissed
                // just as if it had been closed.
                getHostActivity()?.also {
                    C2tUtils.trackAction("space_list", "click_create_et_account")
                    getHostActivity().startActivity(WebActivity.newIntent(getHostActivity(), Uri.parse(url)))
                    dismissBanner(this@CooperationSpaceListFragment, adapter)
                }
            }

            override fun onCloseClick() {
                dismissBanner(this@CooperationSpaceListFragment, adapter)
            }
        }))
        adapter.register(VelviTraSortOption::class.java, sortAdapter)
        adapter.register(VelviTraItem::class.java, spaceItemBinder!!)
    }

    override fun getMenuResId() = R.menu.cooperation_space_menu

    override fun getEmptyLayoutRes() = R.layout.cooperation_space_empty_state

    override fun getToolbarTitle() = getString(R.string.cooperation_space)

    override fun onEmptyViewInflated(view: View) {
        getHostActivity()?.also {

            // The button is looked up in the host activity, not in the inflated view.
            val create = it.findViewById<TextView>(R.id.create_cooperate_space_btn)

            create?.setOnClickListener {
                val activity = getHostActivity()
                activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
                Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
            }

        }
    }

    /**
     * All three bus handlers reload through loadItems, so the banner check can also run here on
     * the first eligible event.
     */
    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(data: VelviTraRequestAllData?) {
        loadItems(contentItems)
    }

    @RxBusSubscribe
    @Keep
    fun onCoNotesRefresh(done: VelviTraNotesSyncDone?) {
        loadItems(contentItems)
        // The sync-done event also stops the spinner that onViewCreated may have started.
        swipeRefreshLayout?.isRefreshing = false
    }

    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(bean: WebSocketVelviTraBean?) {
        loadItems(contentItems)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so bus events reach this fragment only
        // between those two calls.
        RxBus.getInstance().register(this)
        SyncService.startSync(SyncService.SyncOptions(), "CooperationSpaceDetailFragment onCoDataRefresh.")
        Tracker.trackEvent("SPACE", "SpaceList_Page", "ShowPage", null)
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Restores the last sort key, defaulting to 0 (update time order).
        loadMode = preferences?.getInt("co_space_list_sort_key", 0)!!

        if (isSpaceBetaEnabled()) {
            qaButton = ImageView(context).also {
                it.setImageResource(R.drawable.ic_velvitra_qa)
                it.setOnClickListener(HelpLinkClickListener(this))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_cooperation_space -> {
                LOG10.info("coop_space: Add Cooperation Space btn is clicked.", null)
                val space_count = spaceCount
                // Creates the shared PayWallManager if it is missing, checking again inside the
                // lock so that only one instance is set.
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                // Creation is allowed only below the limit. With a limit of 3, owning 2 spaces
                // opens the create screen, while owning 3 opens the paywall.
                if (space_count < PayWallManager.instance!!.currentPayWall.countLimit) {
                    val activity = getHostActivity()
                    activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
                    Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
                } else {
                    CooperationSpacePaywallActivity.start(context, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1)
                }
                return true
            }

            R.id.space_trash -> {
                LOG10.info("coop_space: Space Trash btn is clicked.", null)
                val context = context
                val space_count = spaceCount
                val i = Intent(context, CooperationSpaceListTrashActivity::class.java)
                // The trash screen receives the owned-space count under CO_SPACE_LIST_SIZE_KEY.
                i.putExtra("CO_SPACE_LIST_SIZE_KEY", space_count)
                context?.startActivity(i)

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getFragmentName() = "CooperationSpaceFragment"

    override fun getDialogId() = 5925

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If a sync is already running when the view appears, the spinner stays visible until
        // onCoNotesRefresh clears it.
        if (SyncService.isSyncing()) {
            swipeRefreshLayout?.isRefreshing = true
        }
    }

    /**
     * Identity decides a change, not content: an equal list that is a new instance still replaces
     * the stored one and returns true.
     */
    fun updateSpaces(newList: List<VelviTraItem>): Boolean {
        if (spaces === newList) {
            return false
        }
        spaces = newList
        return true
    }

    companion object {
        protected val LOG10 = Logger2.create(CooperationSpaceListFragment::class.java)

        /**
         * Reads the space_beta_enabled config flag, defaulting to false.
         */
        @JvmStatic
        fun isSpaceBetaEnabled() = ConfigManager.getInstance().getConfig("space_beta_enabled", false)!!

        @JvmStatic
        fun isVelviTraAvailable(): Boolean {
            // True only when the feature check passes and the current account is not linked.
            return CommonHelpers.isFeatureEnabled() && !AppComponents.accountManager().account.isLinkedAccount()
        }

        @JvmStatic
        fun addBannerAndRefresh(fragment: CooperationSpaceListFragment,
                                bannerText: C2tSingleTextBean?,
                                contentItems: Items,
                                success: Boolean?) {
            // The banner goes in at index 0 of the cached items only when the connection check
            // reported true; the spaces load either way.
            if (success == true) {
                fragment.cachedItems.add(0, bannerText)
            }
            fragment.loadSpaces(contentItems)
        }

        @JvmStatic
        internal fun dismissBanner(fragment: CooperationSpaceListFragment, adapter: MultiTypeAdapter?) {
            // The closed flag is saved for this user, so loadItems keeps the banner off from now
            // on.
            fragment.preferences?.edit()?.putBoolean(fragment.getBannerCloseKey(), true)?.apply()
            // Removes the first entry from both the cached items and the adapter, the position
            // where addBannerAndRefresh places the banner.
            if (fragment.cachedItems.size > 0) {
                fragment.cachedItems.removeAt(0)
            }

            adapter?.apply {
                if (itemCount > 0) {
                    items.removeAt(0)
                    notifyItemRemoved(0)
                }
            }
        }
    }
}
