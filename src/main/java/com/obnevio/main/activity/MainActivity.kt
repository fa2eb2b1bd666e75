/*
 * Hosts the main tabbed screen: it swaps tab fragments into the main frame, lays out the tab bar
 * as a bottom bar or a left rail depending on screen size and orientation, and routes launch and
 * new intents to a tab, a note list or OCR handling. getHomeFragment is called from many places
 * and, on every call, also decides whether the promotion floating view is shown, using remote
 * config and two preference keys. A periodic popup timer is started and stopped from onCreate,
 * onResume, onStop, onDestroy and account changes. Shared preference counters are raised in onStop
 * and lowered in onRestart. The activity registers with the event bus in onCreate and unregisters
 * in onDestroy.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

import app.navigation.FragmentProvider
import app.broadcast.isLandscape
import app.config2.ConfigManager

import com.evernote.client.BaseAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.Tracker
import com.evernote.AppPreferences
import com.evernote.AppPreferences2
import com.evernote.note.composer.NoteActivity
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubFragment as EverHubHomeFragment
import com.obnevio.discoveryinxiang.EverHubConfigManager
import com.obnevio.discoveryinxiang.ui.EverHubPageManager
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.websocket.service.WebSocketService
import com.obnevio.evertask.R

import ocr.OcrManager
import logging.Logger2 as Logger
import com.obnevio.rxbus.RxBus as EventBus
import io.reactivex.schedulers.Schedulers as IoSchedulers
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import functionutils.RxDefaults
import content.ContentClass
import converter.ConverterTypes
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt as ListScrollHelper
import push.PushManager
import promotion.PromotionSwitch
import com.obnevio.utils.ObneVioPrefs as AccountCache
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * The overridden fragment getters below do more than return a fragment: the mine, shortcut, search
 * and discovery getters hide the promotion floating view and set a white status bar, and the home
 * getter recomputes that view's visibility. Calling any of them changes the screen.
 */
class MainActivity : BaseActivity(), FragmentProvider {

    /**
     * Obtained through ViewModelProvider, so the same presenter instance is returned for as long
     * as this activity's ViewModel store lives.
     */
    private lateinit var presenter: MainPresenter

    /**
     * Public so other classes can reach the tab bar. It is bound in onCreate, and every method
     * here that reads it needs onCreate to have run first.
     */
    lateinit var mMainTabView: MainTabView

    /**
     * Holds at most one custom bottom view (see showCustomBottomView). updateMainLayout reads its
     * child count and visibility to decide whether the tab view is shown.
     */
    private lateinit var mMainTabMenuContainer: LinearLayout

    /**
     * Shown only by getHomeFragment's promotion checks. Every other fragment getter hides it.
     */
    internal lateinit var mPromotionFloatingViewContainer: ConstraintLayout

    private lateinit var mPromotionFloatingView: ImageView

    private lateinit var mPromotionFloatingClose: ImageView

    /**
     * Non-null only while the popup interval is running. onResume and onActiveAccountChanged treat
     * null as "not running" and start a new interval only in that case.
     */
    private var popupIntervalDisposable: Disposable? = null

    /** Gives the runnables posted for the tab bar (OuterRefreshRunnable, OuterStartRunnable) their activity. */
    class MainTabCallback(val activity: MainActivity)

    /**
     * Created lazily on the first getHomeFragment call and then reused for the life of the
     * activity.
     */
    internal var homeFragment: HomeFragment? = null

    private var searchFragment: SearchFragment? = null

    private var everHubHomeFragment: EverHubHomeFragment? = null

    private var hasCreated = false

    private var hasInitialized = false


    /**
     * Preference key for a millisecond timestamp. getHomeFragment compares it with the current
     * time to decide whether a disabled floating view may reappear.
     */
    private val promotionFloatingTimeKey: String = "PROMOTION_FLOATING_TIME"

    /**
     * 营销浮窗显示状态。
     * 【true】浮窗可显示
     * 【false】浮窗不显示，但超过24小时后会再次尝试显示
     */
    private val promotionFloatingEnableKey: String = "PROMOTION_FLOATING_ENABLE"


    /**
     * Disposed in onDestroy. The popup interval is not added here and is stopped separately
     * through stopPopupInterval.
     */
    private val disposables = CompositeDisposable()

    /**
     * Handles either a shortcut launch or a FRAGMENT_ID launch, never both. A shortcut intent only
     * posts a bus event. Any other intent is checked against the known ids and for the widget OCR
     * action.
     */
    private fun handleLaunchIntent(intent: Intent) {
        var intentHandled = false
        if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            intentHandled = true
            val homeRxBusBean = HomeRxBusBean()
            homeRxBusBean.intent = intent
            homeRxBusBean.type = 0
            // A missing KEY extra becomes an empty notebook guid, so subscribers always receive a
            // non-null value.
            homeRxBusBean.notebookGuid = intent.getStringExtra("KEY") ?: ""
            EventBus.getInstance().post(homeRxBusBean)
        }
        if (!intentHandled) {
            // The default of 0 matches none of the ids below, so an intent without FRAGMENT_ID
            // leaves the current tab as it is.
            val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
            if (fragmentId == 2100) {
                showFragment(getHomeFragment())
                mMainTabView.selectTab(0)
            }
            // Id 6375 (the discovery feed, EverHubFragment's id) selects its tab.
            if (fragmentId == 6375) {
                mMainTabView.selectTab(mMainTabView.getP2Index())
            }
            // Runs for every non-shortcut intent. Because handleWidgetOcrIntent clears its flag
            // after handling, a second check of the same intent does nothing.
            handleWidgetOcrIntent(intent)
            // Forwards the same id to MineMessageActivity instead of switching a tab here.
            if (fragmentId == 3750) {
                val mineMessagesIntent = Intent(this, MineMessageActivity::class.java)
                mineMessagesIntent.putExtra("FRAGMENT_ID", 3750)
                startActivity(mineMessagesIntent)
            }
        }
    }

    // 不保存实例状态
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Binds the views, shows the home fragment, sets up the tab icons, the popup timer and the
     * tap-target prompt, starts the web socket for logged-in accounts, and then processes the
     * launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Paired with the unregister call in onDestroy. The @RxBusSubscribe methods at the end of
        // the class receive events only between these two calls.
        EventBus.getInstance().register(this)
        presenter = ViewModelProvider(this, MainPresenterFactory())
            .get(MainPresenter::class.java)
        // These bindings must come before showFragment(getHomeFragment()), because getHomeFragment
        // reads mMainTabView and the floating views. Reading a lateinit field before it is
        // assigned throws UninitializedPropertyAccessException.
        mMainTabView = findViewById(R.id.main_tab)
        mMainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        mPromotionFloatingViewContainer = findViewById(R.id.floating_container)
        mPromotionFloatingView = findViewById(R.id.floating_logo)
        mPromotionFloatingClose = findViewById(R.id.floating_logo_close)
        mMainTabView.setIMain(this)
        showFragment(getHomeFragment())
        mMainTabView.updateRedPoint()
        val changeIcon = EverHubConfigManager.isEntranceIconVisible()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "changeIcon = $changeIcon")
        }
        // When the entrance icon is enabled, both remote icons are loaded into callbacks, and a
        // refresh runnable is posted after getRemainingMillis. Otherwise the popup icons are
        // hidden.
        if (changeIcon) {
            val portraitRequest: RequestBuilder<Drawable> =
                Glide.with(this).asDrawable()
            portraitRequest.load(EverHubConfigManager.getUnselectedIconUrl())
            portraitRequest.into(UnselectedIconCallback(this))
            val landscapeRequest: RequestBuilder<Drawable> =
                Glide.with(this).asDrawable()
            landscapeRequest.load(EverHubConfigManager.getSelectedIconUrl())
            landscapeRequest.into(SelectedIconCallback(this))
            mMainTabView.postDelayed(ActivityRefreshRunnable(this), EverHubConfigManager.getRemainingMillis())
        } else {
            // Both this branch and the popup branch below call hidePopupIcons, so either flag
            // being off hides them.
            mMainTabView.hidePopupIcons()
        }
        val showPopup = EverHubConfigManager.isPopupVisible()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "showPopup = $showPopup")
        }
        // startPopupInterval applies its own login and config check, so the timer may still not
        // start even when showPopup is true.
        if (showPopup) {
            loadPopupIcons()
            startPopupInterval()
        } else {
            mMainTabView.hidePopupIcons()
        }

        // Runs after the home fragment is shown, because both orientation branches call into
        // getHomeFragment.
        updateMainLayout()
        PushManager.handleLaunch(this)

        // Builds and shows the tap-target prompt anchored on the menu button on every creation of
        // the activity, including recreation.
        ListScrollHelper.Builder(this).apply {
            setTarget(mMainTabView.findViewById<View>(R.id.maintab_menu) as ImageView)
            setFocalRadius(R.dimen.redesign_main_radius)
            setBackgroundColourFromRes(R.color.new_evernote_green)
            setPrimaryTextColourFromRes(R.color.yxcommon_day_ffffff)
            setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
            setAutoDismiss(true)
            setPrimaryText(R.string.redesign_prompt_message)
            setAnimationInterpolator(FastOutSlowInInterpolator())
            setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            setOnHidePromptListener(TaskHeaderListener(this@MainActivity))
            show()
        }

        presenter.abtestReporting()

        // The web socket is started only for a logged-in account whose service is available, but
        // onDestroy stops it unconditionally.
        val accountManager = AppComponents.accountManager()
        val account = accountManager.account
        if (account.isLoggedIn) {
            val evernoteAccount: AppAccountInfo =
                AppComponents.accountManager().account.info()
            if (evernoteAccount.isServiceAvailable()) {
                WebSocketService.start(this)
            }
        }
        // The link is opened first and then overwritten with an empty string on the activity's own
        // intent, so a later read of that intent does not see the link again.
        HomeActivity.openLink(this, intent.getStringExtra("ads_clicked_link"))
        with(intent) {
            putExtra("ads_clicked_link", "")
        }
        // Handled directly only on a fresh start. The posted handleLaunchIntent checks the same
        // intent again, but the flag cleared here makes that second check a no-op.
        if (savedInstanceState == null) {
            handleWidgetOcrIntent(intent)
        }
        if (intent != null) {
            // Deferred through mHandler so that it runs after onCreate has finished its own setup.
            mHandler.post {
                handleLaunchIntent(intent)
            }
        }
        if (!hasCreated) {
            hasCreated = true
        }
        if (!hasInitialized) {
            hasInitialized = true
        }
    }

    /**
     * Returns a new MineFragment on every call, unlike the search and discovery getters, which
     * cache their instance.
     */
    override fun getMineFragment(): MineFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return MineFragment()
    }

    /**
     * Each target only forwards the loaded drawable to the tab view. A failed load leaves the
     * previous popup icon in place.
     */
    private fun loadPopupIcons() {
        val portraitRequest: RequestBuilder<Drawable> =
            Glide.with(this).asDrawable()
        portraitRequest.load(EverHubConfigManager.popupPortraitUrl)
        portraitRequest.into(object : ImageTarget<Drawable>() {
            override fun onResourceReady(drawable: Drawable, transition: ImageTransition<in Drawable>?) {
                mMainTabView.setPortraitPopupIcon(drawable)
            }
        })
        val landscapeRequest: RequestBuilder<Drawable> =
            Glide.with(this).asDrawable()
        landscapeRequest.load(EverHubConfigManager.popupLandscapeUrl)
        landscapeRequest.into(object : ImageTarget<Drawable>() {
            override fun onResourceReady(drawable: Drawable, transition: ImageTransition<in Drawable>?) {
                mMainTabView.setLandscapePopupIcon(drawable)
            }
        })
    }

    /**
     * Both the action and the boolean extra must match. The extra is then set to false on the same
     * intent so that the OCR request is handled only once.
     */
    private fun handleWidgetOcrIntent(intent: Intent) {
        if (intent.action == "com.evernote.widget.action.WIDGET_OCR"
            && intent.getBooleanExtra("extra_from_widget_ocr", false)
        ) {
            OcrManager.getInstance().handleWidgetIntent(intent, this)
            intent.putExtra("extra_from_widget_ocr", false)
        }
    }

    /**
     * Request codes 401, 404 and 1001 go only to OcrManager and skip the superclass. Every other
     * code takes the default path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 401 && requestCode != 404 && requestCode != 1001) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            OcrManager.getInstance().handleActivityResult(this, null, requestCode, data)
        }
    }

    /**
     * Embeds NoteActivity launches into the home fragment on tablets or large screens in
     * landscape. Every other launch, and edit clicks flagged on the intent, use the default
     * activity start.
     */
    override fun handleFragmentAction(
        source: Fragment,
        newIntent: Intent,
        resultRequestCode: Int,
        oldIntentResultCode: Bundle?
    ) {
        // && binds tighter than ||, so a device that is neither tablet nor large screen always
        // takes the default path, whatever the orientation or the intent.
        if (!DisplayUtil.isTablet() && !DisplayUtil.isLargeScreen() ||
            !isLandscape() ||
            newIntent.component == null ||
            newIntent.component?.className != NoteActivity::class.java.name
        ) {
            super.handleFragmentAction(source, newIntent, resultRequestCode, oldIntentResultCode)
        } else {
            // The extra must be present and true. An explicit false falls through to the embedded
            // note fragment.
            if (newIntent.hasExtra("intent_param_pad_land_edit_click")
                && newIntent.getBooleanExtra("intent_param_pad_land_edit_click", false)
            ) {
                super.handleFragmentAction(
                    source,
                    newIntent,
                    resultRequestCode,
                    oldIntentResultCode
                )
                return
            }
            updateMainLayout()
            // A new NewNoteFragment replaces mMainFragment on each embedded launch. It is built
            // from the same intent, the current account and the content class read from that
            // intent.
            mMainFragment = NewNoteFragment.newInstance(newIntent, getAccount(), ContentClass.fromIntent(newIntent))
            val currentHomeFragment = getHomeFragment()
            // Each getHomeFragment call reapplies the window color and the promotion visibility,
            // so this extra call repeats that work without using its result.
            getHomeFragment()
            currentHomeFragment.showNoteFragment(
                mMainFragment as NewNoteFragment<*>,
                R.id.mTableLandNoteContainer
            )
        }
    }

    /**
     * Sizes the main frame, the tab view and the bottom menu container for the current
     * orientation. It runs from onCreate, from handleFragmentAction and on every configuration
     * change.
     */
    private fun updateMainLayout() {
        val layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        // Tablet or large screen in landscape: the tab bar becomes a left rail, so the frame gets
        // a 50 dp start margin. The menu container takes the home coordinator layout's width and
        // the same start margin.
        if ((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && isLandscape()) {
            layoutParams.setMargins(ConverterTypes.dpToPx(this, 50), 0, 0, 0)
            val flFragmentContainer: FrameLayout = findViewById(R.id.main_frame)
            flFragmentContainer.layoutParams = layoutParams
            mMainTabView.visibility = View.VISIBLE
            mMainTabView.setLandscapeModel()
            getHomeFragment().updateLandscapeLayout()
            // If the coordinator layout has no layout params, the !! throws. The exception is
            // logged and the menu container keeps its previous params.
            try {
                val leftParams = getHomeFragment().getCoordinatorLayout().layoutParams
                val layoutParams1 =
                    RelativeLayout.LayoutParams(
                        leftParams!!.width,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                layoutParams1.marginStart = ConverterTypes.dpToPx(this, 50)
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START)
                mMainTabMenuContainer.layoutParams = layoutParams1
            } catch (e: Exception) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, e.toString())
                }
            }
        } else {
            // In portrait the frame keeps 50 dp free at the bottom for the tab bar. The tab view
            // stays hidden while a custom bottom view is shown, so the two never appear together.
            layoutParams.setMargins(0, 0, 0, ConverterTypes.dpToPx(this, 50))
            if (mMainTabMenuContainer.childCount > 0 && mMainTabMenuContainer.visibility == View.VISIBLE) {
                mMainTabView.visibility = View.GONE
            } else {
                mMainTabView.visibility = View.VISIBLE
            }
            mMainTabView.setPortraitModel()
            getHomeFragment().onPortraitLayout()
            val layoutParams1 =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = layoutParams1
        }
        // Both branches end here, so the frame's final params are the ones built for the current
        // branch.
        val flFragmentContainer: FrameLayout = findViewById(R.id.main_frame)
        flFragmentContainer.layoutParams = layoutParams
        mMainTabView.refreshLayout()
    }

    /**
     * Restarts the popup timer on return only when no interval is running, for example after
     * onStop cleared it. The icons are reloaded first.
     */
    override fun onResume() {
        super.onResume()
        if (AppComponents.accountManager().account.isLoggedIn) {
            if (AppPreferences.everhubPopupShow.value) {
                AppPreferences.everhubPopupShow.value = false
            }
            // The elvis operator runs the also block only when popupIntervalDisposable is null.
            popupIntervalDisposable ?: also {
                loadPopupIcons()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "popup: onResume startPopupInterval")
                }
                startPopupInterval()
            }
        }
    }

    /**
     * For logged-in accounts, records the dismiss time and raises the popup state and show count
     * by one. onRestart takes both back, so a stop followed by a restart leaves the counters
     * unchanged.
     */
    override fun onStop() {
        super.onStop()
        if (AppComponents.accountManager().account.isLoggedIn) {
            AppPreferences.everhubPopupLastDismissTime.value = System.currentTimeMillis()
            AppPreferences.everhubPopupState.increment(1)
            AppPreferences.everhubPopupShowCount.increment(1)
            AppPreferences.everhubPopupShow.value = true
        }
        // Stops the timer while the activity is not visible. This also nulls the field, so
        // onResume can start a new interval.
        stopPopupInterval()
    }

    /**
     * Stops the timer and releases the bus registration before calling super. The web socket is
     * stopped even if onCreate never started it.
     */
    override fun onDestroy() {
        stopPopupInterval()
        disposables.dispose()
        EventBus.getInstance().unregister(this)
        WebSocketService.stop(this)
        super.onDestroy()
    }

    /**
     * isLandscape is read again inside updateMainLayout, so a rotation switches between the bottom
     * bar and the left rail.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateMainLayout()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Any exception from the refresh is logged at info level and swallowed, so callers never see a
     * failure.
     */
    fun refreshHomeFragment() {
        try {
            getHomeFragment().refreshData()
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
    }

    /**
     * Back is handled in priority order: close an open menu, then hide the qbcl container, then
     * return to tab 0. Only on tab 0 with nothing open does it send a HOME intent, which moves the
     * user away without finishing this activity.
     */
    override fun onBackPressed() {
        mMainTabView.dismissRedPointAndPopupInternal()
        val maintabMenuContainer =
            mMainTabView.findViewById<View>(R.id.maintab_menu_container_parent) as LinearLayout
        val maintabMenuLeftContainer =
            mMainTabView.findViewById<View>(R.id.maintab_menu_container_left_parent) as LinearLayout

        if (maintabMenuContainer.visibility == View.VISIBLE
            || maintabMenuLeftContainer.visibility == View.VISIBLE
        ) {
            mMainTabView.hideMenu()
        } else if (mMainTabView.isQbclShowing()) {
            mMainTabView.hideQbclContainer()
        } else if (mMainTabView.getSelectedTabIndex() != 0) {
            mMainTabView.selectTab(0)
        } else {
            with(Intent()) {
                action = "android.intent.action.MAIN"
                addCategory("android.intent.category.HOME")
                startActivity(this)
            }
        }
    }

    /**
     * Like onCreate, the intent is handled later through mHandler. A null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        mHandler.post(Runnable {
            handleLaunchIntent(intent)
        })
    }

    /**
     * Returns false while a custom bottom view has replaced the tab bar in portrait.
     */
    fun isMainTabVisible(): Boolean {
        return mMainTabView.visibility == View.VISIBLE
    }

    /**
     * Keeps only one custom view by removing any earlier child first. The tab view is hidden
     * unless the landscape tab container is visible, so the left rail stays on tablets in
     * landscape.
     */
    fun showCustomBottomView(view: View) {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.addView(view)
        mMainTabMenuContainer.visibility = View.VISIBLE
        if ((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && isLandscape()) {
            val leftParams = getHomeFragment().getCoordinatorLayout().layoutParams
            val layoutParams1 =
                RelativeLayout.LayoutParams(
                    leftParams!!.width,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            layoutParams1.marginStart = ConverterTypes.dpToPx(this, 50)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = layoutParams1
        }
        val landMainTabContainer =
            mMainTabView.findViewById<ConstraintLayout>(R.id.maintab_container_land)
        // Even on a tablet in landscape, the tab view is hidden if the landscape tab container is
        // not visible.
        if (landMainTabContainer.visibility != View.VISIBLE) {
            mMainTabView.visibility = View.GONE
        }
    }

    /**
     * Reverses showCustomBottomView by emptying and hiding the container and showing the tab view.
     * It does not restore landscape layout params.
     */
    fun resetMenuContainer() {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.visibility = View.GONE
        mMainTabView.visibility = View.VISIBLE
    }

    /**
     * Undoes the increments made in onStop and clears the show flag for logged-in accounts.
     */
    override fun onRestart() {
        super.onRestart()
        if (AppComponents.accountManager().account.isLoggedIn) {
            AppPreferences.everhubPopupState.increment(-1)
            AppPreferences.everhubPopupShowCount.increment(-1)
            AppPreferences.everhubPopupShow.value = false
        }
    }

    /**
     * Clears the cached account data and re-evaluates the same login and config condition as
     * startPopupInterval, starting the timer if it is idle and stopping it when the condition is
     * false.
     */
    override fun onActiveAccountChanged(account: BaseAccount) {
        super.onActiveAccountChanged(account)
        AccountCache.clear()
        mMainTabView.refreshTabIcons(account)
        val config: Boolean = if (UserProfileManager.isLoggedIn()) {
            ConfigManager.getInstance().getConfig("discovery_feed_visible", true)
        } else {
            false
        }
        if (config) {
            popupIntervalDisposable ?: also {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "onActiveAccountChanged startPopupInterval")
                }
                startPopupInterval()
            }
        } else {
            stopPopupInterval()
        }
    }

    /**
     * Starts a repeating timer that shows the popup on each tick while it is visible, counts each
     * showing, and stops once the stored count reaches the configured total. It returns early,
     * leaving the field untouched, unless UserProfileManager reports a login and
     * discovery_feed_visible is true.
     */
    private fun startPopupInterval() {
        val config: Boolean = if (UserProfileManager.isLoggedIn()) {
            ConfigManager.getInstance().getConfig("discovery_feed_visible", true)
        } else {
            false
        }
        if (!config) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "popup: startPopupInterval")
        }
        // Emits first after one full interval and then every interval, on the interval scheduler.
        // With a value of 30 the first tick comes 30 seconds after start, not at once.
        popupIntervalDisposable =
            Observable.interval(
                EverHubConfigManager.getPopupIntervalSeconds(),
                EverHubConfigManager.getPopupIntervalSeconds(),
                TimeUnit.SECONDS,
                IoSchedulers.computation()
            )
                .observeOn(IoSchedulers.io())
                .subscribe(Consumer<Long> {
                    // The consumer runs on the io scheduler, so the popup is shown and hidden
                    // through runOnUiThread. Nothing is posted once the activity is finishing.
                    if (EverHubConfigManager.isPopupVisible()) {
                        if (isFinishing.not()) {
                            runOnUiThread(ShowPopupRunnable(this))
                        }
                        // The count goes up whenever the popup is visible, even if the activity is
                        // finishing and nothing was shown.
                        AppPreferences.everhubPopupShowCount.increment(1)
                    }
                    val hasShowCount = AppPreferences.everhubPopupShowCount.value
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "popup: startPopupInterval hasShowCount $hasShowCount")
                    }
                    // Example: with a total of 3 and a stored count of 0, ticks one to three show
                    // the popup and raise the count to 1, 2 and 3. At the third tick 3 >= 3, so
                    // the popup is hidden and the timer stops. Counts added by onStop bring this
                    // point forward.
                    if (hasShowCount >= EverHubConfigManager.getPopupTotalCount()) {
                        if (isFinishing.not()) {
                            runOnUiThread(HidePopupRunnable(this))
                        }
                        // Clears the field as well, so a later onResume or account change can
                        // start a fresh interval.
                        stopPopupInterval()
                    }
                }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())
    }

    /**
     * Can be called any number of times. It disposes only a live subscription and always leaves
     * the field null.
     */
    private fun stopPopupInterval() {
        popupIntervalDisposable?.let {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "popup: stop interval")
            }
            if (!it.isDisposed) {
                it.dispose()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "popup: dispose interval")
                }
            }
        }
        popupIntervalDisposable = null
    }

    /**
     * A new ShortcutListFragment is built on every call.
     */
    override fun getShortcutListFragment(): ShortcutListFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    /**
     * The instance is cached, but EverHubPageManager.register is called again on every call,
     * because the let block always sees a non-null fragment.
     */
    override fun getEverHubHomeFragment(): EverHubHomeFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (everHubHomeFragment == null) {
            everHubHomeFragment = EverHubHomeFragment()
        }
        everHubHomeFragment?.let {
            EverHubPageManager.register(this@MainActivity)
        }
        return everHubHomeFragment!!
    }


    /**
     * The instance is created once and reused afterwards.
     */
    override fun getSearchFragment(): SearchFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    /**
     *  获取当前tab索引，首页为0
     */
    fun getSelectedTabIndex(): Int {
        return mMainTabView.getSelectedTabIndex()
    }

    /**
     * Acts only when the tab view is visible, and then refreshes the home note list with argument
     * 0 whatever the selected tab is.
     */
    fun refreshCurrentTab() {
        if (mMainTabView.visibility == View.VISIBLE) {
            getHomeFragment().getNoteListFragment().refreshFragment(0)
        }
    }

    /**
     *  获取主页滑动的offset
     */
    fun getHomeScrollOffset(): Int {
        // Any exception yields 0, so callers cannot tell a failure from a real offset of zero.
        return try {
            getHomeFragment().getScrollOffset()
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
            0
        }
    }

    /**
     * Besides returning the cached home fragment, this sets the window color and decides the
     * promotion floating view's visibility on every call. It hides the view unless every condition
     * below holds, then applies the enable flag and the 24-hour rule.
     */
    override fun getHomeFragment(): HomeFragment {
        // 设置首页顶部状态栏背景
        ToolbarUtils.setWindowColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        val config: String =
            ConfigManager.getInstance().getConfig("promotion_floating", "")
        // The view is hidden if any of these holds: the tab index is not 0, promotion_floating is
        // empty, the account is logged out or its service is unavailable,
        // promotion_entrance_enable is false, PromotionSwitch is off, or the promotion preference
        // forbids it.
        if (mMainTabView.getTabIndex() != 0 || TextUtils.isEmpty(config) || account.info().isNotLoggedIn() || !account.info().isServiceAvailable()
            || !ConfigManager.getInstance().getConfig("promotion_entrance_enable", false) || !PromotionSwitch.isEnabled() || !PromotionPreferenceFragment.isPromotionAllowed()
        ) {
            mPromotionFloatingViewContainer.visibility = View.GONE
        } else {
            // 首页、有数据、用户登陆、营销浮窗可用
            if (AppPreferences2.getDefaultPreferences()
                    .getBoolean(promotionFloatingEnableKey, true)
            ) {
                // 浮窗可显示
                mPromotionFloatingViewContainer.visibility = View.VISIBLE
                Tracker.trackEvent(
                    "2020_double_11_promotion",
                    "show_home_lottery_3",
                    "",
                    null
                )
            } else {
                // The stored time defaults to 0, so an unset key always passes. Otherwise the gap
                // must exceed 86,400,000 ms: for example, a time stored 25 hours ago shows the
                // view again, while one stored 23 hours ago keeps it hidden.
                if ((System.currentTimeMillis() - AppPreferences2.getDefaultPreferences()
                        .getLong(promotionFloatingTimeKey, 0L)) > 24 * 60 * 60 * 1000 // 24小时
                ) {
                    // 超过24小时，显示浮窗
                    mPromotionFloatingViewContainer.visibility = View.VISIBLE
                    Tracker.trackEvent(
                        "2020_double_11_promotion",
                        "show_home_lottery_3",
                        "",
                        null
                    )
                    // Re-enables the flag, so later calls show the view directly until something
                    // writes false to the key again.
                    AppPreferences2.getDefaultPreferences().edit()
                        .putBoolean(promotionFloatingEnableKey, true).apply()
                } else {
                    mPromotionFloatingViewContainer.visibility = View.GONE
                }

            }
            if (mPromotionFloatingViewContainer.visibility == View.VISIBLE) {
                // The same config key is read again here and parsed as JSON with icon and deeplink
                // fields.
                val config1: String =
                    ConfigManager.getInstance().getConfig("promotion_floating", "")
                try {
                    val jsonObject = JSONObject(config1)
                    // optString returns an empty string for a missing field, so a config without
                    // icon or deeplink still loads and binds without throwing.
                    val url = jsonObject.optString("icon")
                    val deepLink = jsonObject.optString("deeplink")
                    val request: RequestBuilder<Drawable> =
                        Glide.with(mPromotionFloatingView).load(url)
                    request.into(mPromotionFloatingView)
                    mPromotionFloatingView.setOnClickListener(EntranceClickListener(this, deepLink))
                    mPromotionFloatingClose.setOnClickListener(HideBannerClickListener(this))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        return homeFragment!!
    }

    /**
     * Exposes the preference keys so that code outside this class can read and write the same
     * stored values that getHomeFragment checks.
     */
    fun getPopupTimeKey(): String {
        return promotionFloatingTimeKey
    }

    fun getPopupEnableKey(): String {
        return promotionFloatingEnableKey
    }

    @RxBusSubscribe
    @Keep
    fun syncProgress(event: BusEvent) {
    }

    /**
     * Only a NO_DATA result shows a toast. All other results are logged and otherwise ignored.
     */
    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(syncEvent: SyncEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "syncResult ${syncEvent.getSyncResult()}")
        }
        when (syncEvent.getSyncResult()) {
            ResultType.NO_DATA -> {
                ToastUtils.show(R.string.everscan_sync_tip_no_data)
            }
            else -> {
            }
        }
    }
}
