/*
 * Drives a personal account screen that shows the user's identity, remaining upload space, account
 * tier, sync state, wallet and transcription entries, promotion entries, an optional ad banner and
 * the app version. onAttach stores the host activity in mActivity, and the click branches and
 * onResume rely on it. onActivityCreated registers this fragment with the WalletAccountStore
 * singleton for balance and available-time callbacks, and onDestroy removes both. onViewCreated
 * sets up the fading toolbar, shows or hides entries based on config, region and login flags, and
 * routes every tappable view to one shared listener. onResume rebuilds all account-dependent text
 * each time the screen returns and starts the wallet loads whose results come back through
 * onBalanceChanged and onAvailableTimeChanged.
 */
package com.obnevio.mine.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import httpclient.HttpClient
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.task.sync.TaskSyncService
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.BillingUtils
import com.evernote.util.DrawableUtils
import com.evernote.util.AppComponents
import com.evernote.util.MemoryUtils
import com.evernote.util.ResponseModel
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.mine.view.FixedYCropXImageView
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletAccountStore
import com.obnevio.wallet.WalletActivity
import com.obnevio.websocket.db.WebSocketDatabase
import com.bumptech.glide.request.RequestOptions
import app.auth.ServiceLevel
import app.util4.ExceptionUtils
import java.text.SimpleDateFormat
import java.util.Locale
import app.model2.ServiceConfig
import org.json.JSONObject
import app.config2.ConfigManager
import promotion.PromotionSwitch
import buildinfo.BuildInfo
import paywall.PayWallDiscountUtils

/**
 *
 * 个人中心
 *
 *
 */
class MineFragment : BaseFragment(), WalletAccountStore.OnBalanceListener, WalletAccountStore.OnAvailableTimeListener {

    /**
     * Returns an empty title. The visible toolbar title is set only by the scroll listener in
     * initToolbar, once the user has scrolled far enough.
     */
    override fun getToolbarTitle(): String {
        return ""
    }

    /**
     * The toolbar starts hidden and fully transparent and only fades in as the page scrolls.
     * Progress is measured as scrollY divided by the user name view's y position, so the fade is
     * tied to how close the name is to scrolling out of view.
     */
    private fun initToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.mine_toolbar)
        setupToolbar(toolbar)
        toolbar.visibility = View.GONE
        toolbar.title = ""

        toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
        toolbar.alpha = 0F
        // The name view's y is read again on every scroll event, so the thresholds follow any
        // layout change. If y is 0, a positive scroll gives an infinite ratio and alpha clamps to
        // 1. A scroll of 0 gives NaN, every comparison fails and the toolbar stays hidden.
        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val nameY = requireView().findViewById<TextView>(R.id.mine_user_name).y
                val sY = scrollY * 1.0f
                val percent = sY / nameY
                // Example: with the name at y=200 and scrollY=120, percent is 0.6 and alpha is
                // (0.6-0.5)*3 = 0.3. Alpha reaches the cap of 1 once percent passes about 0.833.
                // At or below 0.5, alpha keeps its last value, but the toolbar is hidden by the
                // visibility line.
                if (percent > 0.5f) {
                    // 透明度上限为 1
                    val alpha = (percent - 0.5f) * 3
                    toolbar.alpha = if (alpha > 1.0f) 1.0f else alpha
                    toolbar.title = ""
                }
                // Visibility uses the same 0.5 threshold as the fade, so the toolbar is hidden
                // whenever its alpha would not be updated.
                toolbar.visibility = if (percent > 0.5f) View.VISIBLE else View.GONE

                // From 0.6 upward the message icon and its count dot switch to the black
                // drawables. Below that they use the white variants. With the name at y=200, the
                // switch happens at scrollY=120.
                if (percent >= 0.6f) {
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_black)
                    requireView().findViewById<View>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_black)
                } else {
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_white)
                    requireView().findViewById<View>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_mime)
                }

                // The title shows the account's display name only from 0.84 upward, which is
                // scrollY=168 with the name at y=200. The name is read from the account manager on
                // each scroll event rather than cached.
                if (percent >= 0.84f) {
                    toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = AppComponents.accountManager().account.info().displayName
                } else {
                    toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
                }
            }
        })
    }

    /**
     * Calling getInstance at construction makes the wallet store singleton exist before
     * onActivityCreated registers listeners on it and before onResume asks it to load data.
     */
    init {
        WalletAccountStore.getInstance()
    }

    /**
     * One listener serves every tappable view and dispatches on the view id. A view wired to it
     * whose id has no branch here does nothing. The avatar, name, start time and account-info area
     * all open the preference activity on the account-info fragment, with the account added as an
     * extra and CLEAR_TOP set.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.mine_user_avatar, R.id.mine_user_name, R.id.mine_user_start_time, R.id.mine_area_account_info -> {
                val intent = Intent()
                intent.setClass(context!!,
                        EvernotePreferenceActivity::class.java)
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        AccountInfoPreferenceFragment::class.java.name)
                AppComponents.accountManager().addAccountExtraToIntent(intent, account)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0L)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // The account-type label opens the same account-info screen as the previous branch and
            // sends the same tracking event.
            R.id.mine_account_type -> {
                val intent = Intent()
                intent.setClass(context!!,
                        EvernotePreferenceActivity::class.java)
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        AccountInfoPreferenceFragment::class.java.name)
                AppComponents.accountManager().addAccountExtraToIntent(intent, account)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0L)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // The click is tracked in every case, but the homepage opens only when
            // UserProfileManager reports a logged-in user.
            R.id.mine_yx_homepage -> {
                Tracker.trackEventWithParams("redesign", "my_account", "my_homepage_click", null)
                if (UserProfileManager.isLoggedIn()) {
                    HomePageActivity.launchOwnHomePage(activity)
                }
            }
            R.id.mine_msg_container -> {
                MineMessageActivity.start(mActivity)
            }
            // Opens the wallet screen from the cached host activity.
            R.id.wallet -> {
                /** 点击后跳转至钱包interface. */
                mActivity.startActivity(Intent(mActivity, WalletActivity::class.java))
                /** 针对于钱包首页 GA统计 */
                Tracker.trackEventWithParams("wallet", "entrance", "click", null)
            }
            R.id.transcriptions -> {
                TranscriptionsPaymentActivity.start(mActivity)
                /** 针对于语音转文字 首页 GA统计 */
                Tracker.trackEventWithParams("transcriptions", "entrance", "click", null)
            }
            // The rewards page URL comes from remote config. An empty value makes the tap do
            // nothing, and the tracking event is skipped too. Otherwise the page opens in a web
            // activity through a cookie intent.
            R.id.my_rewards -> {
                val url = ConfigManager.getInstance().getConfig("my_rewards_url", "");
                if (!TextUtils.isEmpty(url)) {
                    startActivity(WebActivity.createCookieIntent(mActivity, Uri.parse(url), true, true));
                    Tracker.trackEventWithParams("2020_double_11_promotion", "click_home_lottery_5", "", null)
                }
            }
            // Picks the tracking name passed to the tier carousel: "perm_account_button_settings"
            // when the account is outside the China region or not valid, and
            // "pro_account_button_settings" only when it is both in the China region and valid.
            R.id.mine_btn_account_upgrade -> {
                val eventName = if (!account.info().isChinaRegion || !account.isValid()) {
                    "perm_account_button_settings"
                } else {
                    "pro_account_button_settings"
                }
                startActivity(com.evernote.ui.TierCarouselActivity.createIntent(account, mActivity, false, null, eventName))
            }
            // The progress bar and "syncing" text appear right away, before any sync work starts.
            // Only a later SyncDone event, handled through updateSyncStatus, hides them again.
            R.id.mine_area_sync -> {
                val pb: ProgressBar = requireView().findViewById(R.id.mine_btn_sync_pb)
                val desc: TextView = requireView().findViewById(R.id.mine_btn_sync_desc)
                pb.visibility = View.VISIBLE
                desc.text = getString(R.string.redesign_mine_syncing)

                // If a sync is already running for the current account, another is queued instead
                // of starting a second manual sync. The task sync and the manual-sync notification
                // below run in either case.
                val isSyncing = SyncService.isSyncing(AppComponents.accountManager().account)
                if (!isSyncing) {
                    Log.d(BaseFragment.getFragmentTag(), "startManualSync()")
                    androidx.appcompat.widget.a_2.startSync(MineFragment::class.java, StringBuilder("manual sync via redesign mime,"),
                            requireContext(), SyncService.SyncOptions(false, SyncService.SyncType.MANUAL))
                } else {
                    SyncService.queueSync()
                }
                TaskSyncService.startSyncIfAllowed(true, false)
                AppComponents.syncEventSender().notifyManualSync()

                // Each tap adds a new subscription for SyncDone. Events are observed on the main
                // thread because updateSyncStatus changes views. BlockFactory is created with this
                // fragment and passed as the error consumer.
                SyncService.observeSyncEvent(SyncBroadcast.SyncDone::class.java)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({ updateSyncStatus() }, BlockFactory(this), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
            // Resets the paywall discount config, then opens the preference activity with no
            // specific fragment, so it shows its default screen.
            R.id.mine_settings -> {
                PayWallDiscountUtils.resetPaywallConfig()
                Tracker.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0L)
                val intent = Intent()
                intent.setClass(activity!!, EvernotePreferenceActivity::class.java)
                startActivity(intent)
            }
            // Opens the preference activity on the help fragment. Unlike the account-info
            // branches, the tracking event is sent before the intent is built.
            R.id.mine_help -> {
                Tracker.trackEventWithParams("redesign", "my_account", "help_click", null)
                val intent = Intent()
                intent.setClass(context!!,
                        EvernotePreferenceActivity::class.java)
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        HelpPreferenceFragment::class.java.name)
                AppComponents.accountManager().addAccountExtraToIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // Same pattern as the help branch, with the about fragment.
            R.id.mine_about -> {
                Tracker.trackEventWithParams("redesign", "my_account", "about_click", null)
                val intent = Intent()
                intent.setClass(context!!,
                        EvernotePreferenceActivity::class.java)
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        AboutPreferenceFragment::class.java.name)
                AppComponents.accountManager().addAccountExtraToIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // The version line first switches to "checking" text. If the network is unreachable,
            // that text is replaced at once with an unreachable message and no check runs.
            // Otherwise ResponseModel receives an UpdateCheckListener built with this fragment.
            R.id.mine_update_check_layout -> {
                Tracker.trackEvent("update", "click_update", "update_entrance", 1L)
                requireView().findViewById<TextView>(R.id.mine_current_version).text = (getString(R.string.checking_for_updates))
                if (DisplayUtils.isNetworkUnreachable(mActivity)) {
                    requireView().findViewById<TextView>(R.id.mine_current_version).text = (getString(R.string.network_is_unreachable))
                    Tracker.trackEvent("settings", "support", "check_update", 0L)
                } else {
                    ResponseModel.checkUpdateWithListener(activity, UpdateCheckListener(this), 2)
                }
            }
            // Opens the promotion list activity using the non-null host activity.
            R.id.mine_activities -> {
                Tracker.trackEventWithParams("internal_android_click", "enter_perk_list", "promotions", null)
                val intent = Intent()
                intent.setClass(activity!!, PromotionListActivity::class.java)
                startActivity(intent)
            }
        }
    }

    companion object {
        const val fragmentIndex = 0
    }

    /**
     * The host must be an EvernoteFragmentActivity, or this cast throws. Storing it here gives the
     * click handlers and onResume an activity reference from attach onward.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as EvernoteFragmentActivity
    }

    /**
     * Registers this fragment for wallet balance and available-time callbacks. These two
     * registrations are paired with the two removals in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        WalletAccountStore.getInstance().addBalanceListener(this)
        WalletAccountStore.getInstance().addAvailableTimeListener(this)
    }

    /**
     * Inflates the layout without attaching it to the container, as the fragment framework
     * requires. The result of the super call is not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Runs once per view creation, so the gating below is not recomputed when the fragment
     * resumes. Only onResume and onActiveAccountChanged refresh account data afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        // Tints the right-arrow drawable with the homepage color and places it at the end of the
        // homepage entry.
        val rightDrawable = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        DrawableUtils.applyColorFilter(rightDrawable, resources.getColor(R.color.redesign_yx_homepage_color), true)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null)
        val promotion_url = ConfigManager.getInstance().getConfig("promotion_activity_logo", "")
        val imgView = requireView().findViewById<ImageView>(R.id.promotion_icon)
        val wallet = account
        val lottery_switch = ConfigManager.getInstance().getConfig("promotion_entrance_enable", false)
        // The promotion icon needs all five conditions: a non-empty logo URL, info().isNotLoggedIn
        // false, the China region, the "promotion_entrance_enable" config flag, and
        // PromotionSwitch enabled. If any one fails, the icon is hidden.
        if (!TextUtils.isEmpty(promotion_url) && !wallet.info().isNotLoggedIn && wallet.info().isChinaRegion && lottery_switch
                && PromotionSwitch.isEnabled()) {
            imgView.visibility = View.VISIBLE
            Glide.with(requireView().findViewById<ImageView>(R.id.promotion_icon)).load(promotion_url).into(requireView().findViewById<ImageView>(R.id.promotion_icon))
            Tracker.trackEventWithParams("2020_double_11_promotion", "show_home_lottery_4", "", null)
        } else {
            imgView.visibility = View.GONE
        }
        val my_reward_switch = ConfigManager.getInstance().getConfig("my_rewards_entrance", false)
        val my_reward = requireView().findViewById<TextView>(R.id.my_rewards)
        val acount = account
        // The rewards entry uses the same kind of gate. It needs the "my_rewards_entrance" config,
        // PromotionSwitch, isNotLoggedIn false, the China region and the preference fragment's
        // rewards check.
        if (my_reward_switch && PromotionSwitch.isEnabled() && !acount.info().isNotLoggedIn && acount.info().isChinaRegion && PromotionPreferenceFragment.isRewardsEntranceEnabled()) {
            my_reward.visibility = View.VISIBLE
            Tracker.trackEventWithParams("2020_double_11_promotion", "show_home_lottery_5", "", null)
        } else {
            my_reward.visibility = View.GONE
        }
        // The wallet and transcription rows are shown only when info().isNotLoggedIn is false and
        // the account is in the China region. The same condition controls the wallet loads in
        // onResume.
        if (account.info().isNotLoggedIn || !account.info().isChinaRegion) {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.VISIBLE
        }

        // Every view below is routed to the shared clickListener. Its id must match a branch
        // there, or taps on it are ignored.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.my_rewards).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.wallet).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.transcriptions).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_activities).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_settings).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_help).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_about).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync).setOnClickListener(clickListener)
    }

    /**
     * Refreshes the whole screen each time it resumes, so changes made in the settings, wallet or
     * sync screens appear when the user returns.
     */
    override fun onResume() {
        super.onResume()

        updateAvatar()
        requireView().findViewById<TextView>(R.id.mine_user_name).text = UserProfileManager.getInstance().nickname
        // The account creation date is formatted with a pattern taken from a string resource and
        // the device's default locale.
        requireView().findViewById<TextView>(R.id.mine_user_start_time).text = getString(R.string.redesign_mine_start_use_time,
                SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(account.info().accountCreatedDate))

        // Premium or business accounts use the business upload as the used amount; others the upload. The
        // remaining figure is the upload limit minus that value. For example, a limit of 10,000 and a
        // used amount of 2,500 give 7,500 remaining, formatted as a decimal size.
        val created = if (account.isPremiumOrBusiness) account.info().bizUploadedSize else account.info().uploaded
        val loadTime = account.info().uploadLimit
        val remainingDays = BillingUtils.getRemainingDays(account.info().account)
        val loadTimeText = MemoryUtils.formatSizeDecimal(loadTime)
        // The remaining space, limit minus used, is inserted into a summary string resource. The
        // limit alone is formatted separately as the total shown after a slash.
        val remainSpaceText = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.redesign_mine_remain_summary, MemoryUtils.formatSizeDecimal(loadTime - created))
        val remainPrefix = getString(R.string.redesign_mine_remain_summary_prefix)
        val remainSpaceTextSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val remainSpaceTextSize1 = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_12_sp)

        val remainSpanStr = SpannableString(remainSpaceText)
        // Sizes are applied only when the prefix string appears in the summary. Example: with the
        // prefix at index 4 and 2 characters long, characters 0–3 get 15sp, 4–5 get 12sp, and 6 to
        // the end get 15sp, with the whole text in gray. If the prefix is missing, no spans are
        // set at all.
        val remainPrefixIndex = remainSpaceText.indexOf(remainPrefix)
        if (remainPrefixIndex > -1) {
            remainSpanStr.setSpan(AbsoluteSizeSpan(remainSpaceTextSize), 0, remainPrefixIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            remainSpanStr.setSpan(AbsoluteSizeSpan(remainSpaceTextSize1), remainPrefixIndex, remainPrefix.length + remainPrefixIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            remainSpanStr.setSpan(AbsoluteSizeSpan(remainSpaceTextSize), remainPrefixIndex + remainPrefix.length, remainSpaceText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            remainSpanStr.setSpan(ForegroundColorSpan((mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)), 0, remainSpaceText.length, 0)
        }

        // The total part reads " / " followed by the formatted limit, drawn at the smaller 12sp
        // size in its own color. The empty string in the concat adds nothing between the two
        // parts.
        val totalSpaceText = SpannableString(" / $loadTimeText")
        totalSpaceText.setSpan(ForegroundColorSpan((mActivity as EvernoteFragmentActivity).resources.getColor(R.color.yxcommon_day_ff7a8083_4)), 0, totalSpaceText.length, 0)
        totalSpaceText.setSpan(AbsoluteSizeSpan(remainSpaceTextSize1), 0, totalSpaceText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.mine_account_remain_space).text = TextUtils.concat(remainSpanStr, "", totalSpaceText)
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc).text = String.format((mActivity as EvernoteFragmentActivity).resources.getString(R.string.redesign_mine_usage_desc), remainingDays)
        val bgUrl = UserProfileManager.getInstance().backgroundImageUrl
        // The homepage background is fetched over HTTP only when discovery is on and no background
        // URL is stored yet. In every other case, including discovery off with an empty URL,
        // loadBackgroundImage runs directly and may fall back to the default image.
        val discovery = UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_feed_visible", true)

        if (discovery && TextUtils.isEmpty(bgUrl)) {

            // The request sends the account's auth token as a header, with a note page size of 10
            // and the user id as parameters. The response goes to a HomepageInfoCallback built
            // with this fragment.
            val url = "${account.info().serviceUrl}/third/discovery/client/restful/public/blog-user/homepage"
            val request = HttpClient.getInstance().newRequest()
            request.url(url)
            request.addHeader("auth", account.info().authToken)
            request.addParam("notePageSize", 10.toString())
            request.addParam("userId", account.userId.toString())
            request.execute(HomepageInfoCallback(this))
        } else {
            loadBackgroundImage(bgUrl)
        }
        updateAccountInfo()
        // The upgrade button is recomputed on every resume from info().canUpgrade().
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).visibility = if (account.info().canUpgrade()) View.VISIBLE else View.GONE
        updateSyncStatus()
        // The ad config is read only for China-region accounts. The JSON keys are stored in
        // ServiceConfig fields under other names: imgUrl goes to label, purchaseUrl to token, and
        // backgroundColor to url. optString returns an empty string for a missing key, and a JSON
        // parse failure leaves adConfig null.
        var adConfig: ServiceConfig? = null
        if (AppComponents.accountManager().account.info().isChinaRegion) {
            val config = ConfigManager.getInstance().getConfig("personal_center_ad_info_plus_deeplink", "")
            if (!TextUtils.isEmpty(config)) {
                try {
                    val jsonObject = JSONObject(config)
                    adConfig = ServiceConfig()
                    adConfig.label = jsonObject.optString("imgUrl")
                    adConfig.token = (jsonObject.optString("purchaseUrl"))
                    adConfig.url = (jsonObject.optString("backgroundColor"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // A missing config or an empty image URL hides the ad area. The click listener is still
        // attached whenever a config object exists, even if the area is hidden.
        if (adConfig == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(adConfig.label)) {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.VISIBLE
                val imgView = requireView().findViewById<FixedYCropXImageView>(R.id.mine_area_ad_image)
                val option = RequestOptions()
                        .placeholder(R.drawable.vd_album_default)
                        .error(R.drawable.vd_album_default)
                val requestBuilder = Glide.with(imgView).asDrawable()
                requestBuilder.load(adConfig.label ?: "")
                requestBuilder.apply(option).into(imgView)
                var color: Int
                // An empty color falls back to "#1A00B548". A value starting with '#' is parsed as
                // given. One starting with "0x" has that text replaced by '#', so "0xFF00B548"
                // becomes "#FF00B548". Any other form, or a parse error, uses the green alpha
                // color resource.
                val colorStr = if (TextUtils.isEmpty(adConfig.url)) "#1A00B548" else adConfig.url
                try {
                    when {
                        colorStr!![0] == '#' -> color = Color.parseColor(colorStr)
                        colorStr.startsWith("0x") -> color = Color.parseColor(colorStr.replace("0x", "#"))
                        else -> color = resources.getColor(R.color.redesign_color_green_alpha_10)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    color = resources.getColor(R.color.redesign_color_green_alpha_10)
                }
                requireView().findViewById<RoundedFrameLayout>(R.id.mine_area_ad_image_bg).setBackgroundColor(color)
            }

            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).setOnClickListener(AdClickListener(this, adConfig))
        }
        updateVersionText()
        /** 更新未读本地信息数量 */
        WebSocketDatabase.countUnread(object : WebSocketDatabase.CountCallback {

            override fun onCount(size: Int) {
                requireView().findViewById<View>(R.id.mine_msg_count).visibility = if (size > 0) View.VISIBLE else View.GONE
            }
        })
        // Wallet data loads only for the same logged-in China-region accounts that see the wallet
        // rows. Balance and time results come back through the listener methods below.
        if (!account.info().isNotLoggedIn && account.info().isChinaRegion) {
            WalletAccountStore.getInstance().loadBalances()
            WalletAccountStore.getInstance().loadAvailableTime()
            WalletAccountStore.getInstance().loadTradePasscodeSetting()
            WalletAccountStore.getInstance().loadAccountInfo()
        }
    }

    /**
     * Removes the two listeners added in onActivityCreated, so the singleton store stops calling
     * into this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        WalletAccountStore.getInstance().removeBalanceListener(this)
        WalletAccountStore.getInstance().removeAvailableTimeListener(this)
    }

    /**
     * Reacts to an account switch by refreshing the avatar, tier label, account list and homepage
     * entry. Other parts, such as space and sync status, are refreshed only on the next onResume.
     */
    override fun onActiveAccountChanged(account: BaseAccount) {
        updateAccountInfo()
    }

    /**
     * A non-empty URL is loaded with Glide, using the default background as both placeholder and
     * error image. An empty or null URL sets the default as the view's background resource instead
     * of its image. The internal visibility lets other classes in the module call this method.
     */
    internal fun loadBackgroundImage(bgUrl: String?) {
        if (!TextUtils.isEmpty(bgUrl)) {
            val option = RequestOptions()
                    .placeholder(R.drawable.homepage_default_bg)
                    .error(R.drawable.homepage_default_bg)
            val bgView = requireView().findViewById<ImageView>(R.id.mine_bg_image)
            val requestBuilder = Glide.with(bgView).asDrawable()
            requestBuilder.load(bgUrl)
            requestBuilder.apply(option).into(bgView)
        } else {
            requireView().findViewById<ImageView>(R.id.mine_bg_image).setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    /**
     * A null balance leaves the current text unchanged. Otherwise the balance and the coin-unit
     * string are inserted into an HTML string resource and rendered with Html.fromHtml.
     */
    override fun onBalanceChanged(balance: String?, unit: String?) {
        if (balance == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.wallet_desc).text = Html.fromHtml(resources.getString(R.string.current_balance, balance + (resources.getString(R.string.ever_coin))))
    }

    /**
     * Asks the account manager for the account after the current one. If that account is already
     * the manager's active account, it is set on the host activity. Otherwise it is activated
     * through the manager.
     */
    internal fun switchAccount() {
        val nextAccount = AppComponents.accountManager().getNextAccount2(getAccount())
        if (AppComponents.accountManager().account == nextAccount) {
            mActivity.setAccount(nextAccount, true)
        } else {
            AppComponents.accountManager().activateAccount(nextAccount)
        }

        mHandler.post(Runnable {
        })
    }

    /**
     * The tier label comes from the synced service level. This when has no else branch, so Kotlin
     * requires it to cover every ServiceLevel constant. BASIC and PLUS_MINUS share the basic
     * label.
     */
    private fun updateAccountInfo() {
        updateAvatar()
        requireView().findViewById<TextView>(R.id.mine_account_type).text = when (account.info().syncedUser) {
            ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> getString(R.string.redesign_account_basic)
            ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
            // For PREMIUM, when info().isNotLoggedIn and isPremiumOrBusiness are both true, the
            // label shows the business user email instead of the premium text.
            ServiceLevel.PREMIUM ->
                if (account.info().isNotLoggedIn && account.isPremiumOrBusiness) {
                    account.info().businessUserEmail
                } else {
                    getString(R.string.redesign_account_premium)
                }
            ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
            ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
        }
        // The icon is chosen from the default account's level, which may differ from the account
        // used for the label. PLUS_MINUS and BUSINESS map to null, and then the compound drawables
        // are left as they were.
        val levelIcon = when (AppComponents.defaultAccount().info().syncedUser) {
            ServiceLevel.BASIC -> R.drawable.ic_account_basic
            ServiceLevel.PLUS -> R.drawable.ic_account_plus
            ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
            ServiceLevel.PRO -> R.drawable.ic_account_pro
            else -> null
        }
        if (levelIcon != null) {
            val bnRight = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            // No level icon is shown when isNotLoggedIn and isPremiumOrBusiness are both true. The
            // right arrow is set in every case where levelIcon is non-null.
            val drawable: Drawable?
            drawable = if (!account.info().isNotLoggedIn || !account.isPremiumOrBusiness) {
                resources.getDrawable(levelIcon, null)
            } else {
                null
            }
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.mine_account_type).setCompoundDrawablesWithIntrinsicBounds(drawable, null, bnRight, null)
        }
        // The two-item account list appears only when info().isNotLoggedIn is true. Both items get
        // the display name and an empty avatar. The business item uses the business email and is
        // checked by isPremiumOrBusiness. The personal item uses the regular email and is checked
        // by isNotInvalidated. Each item is refreshed after its fields are set.
        if (account.info().isNotLoggedIn) {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.VISIBLE
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMName(account.info().displayName)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMName(account.info().displayName)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMAvatar("")
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMAvatar("")
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMEmail(account.info().businessUserEmail)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMEmail(account.info().email)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setChecked(account.isPremiumOrBusiness)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setChecked(account.isNotInvalidated)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setBusiness(true)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setBusiness(false)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).refresh()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).refresh()
            // Tapping the personal item calls switchAccount. The business item gets a
            // CeCommandExecutor built with this fragment.
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setOnClickListener {
                switchAccount()
            }
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setOnClickListener(CeCommandExecutor(this))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.GONE
        }
        /* 只有已登录且发现页开启时才显示首页入口 */
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).visibility = if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_feed_visible", true)) View.VISIBLE else View.GONE
    }

    /**
     * The transcription text is built from priceUnit alone, inserted into an HTML string resource.
     * The time argument does not affect what is shown.
     */
    override fun onAvailableTimeChanged(time: Int, priceUnit: String?) {
        requireView().findViewById<TextView>(R.id.transcriptions_desc).text = Html.fromHtml(resources.getString(R.string.transcriptions_quota, priceUnit))

    }

    /**
     * When UserProfileManager reports a logged-in user, its avatar URL is used. Otherwise the
     * active account's photo URL is used. The badge shows only when isNotLoggedIn and
     * isPremiumOrBusiness are both true.
     */
    private fun updateAvatar() {
        val avatarUrl = when {
            UserProfileManager.isLoggedIn() -> UserProfileManager.getInstance().avatarUrl
            else -> AppComponents.accountManager().account.info().photoUrl
        }
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).loadAvatar(avatarUrl)
        requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge).visibility = if (account.info().isNotLoggedIn && account.isPremiumOrBusiness) View.VISIBLE else View.GONE
    }

    /**
     * Hides the sync progress bar and shows the account's current sync status message. It runs on
     * every resume and after each SyncDone event that follows a manual sync tap.
     */
    internal fun updateSyncStatus() {
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text = account.info().syncStatus.statusMsg
    }

    /**
     * Builds the version label from versionName and adds the first matching suffix: " CI", " Dev"
     * or " Beta". CI and beta builds also get " <build text/GIT_HASH>", with the revision inside
     * the build string resource.
     */
    internal fun updateVersionText() {
        var version = ""
        try {
            val info = (mActivity as EvernoteFragmentActivity).packageManager.getPackageInfo((mActivity as EvernoteFragmentActivity).packageName, 0)
            version = info.versionName
            version = when {
                AppComponents.features().isCiBuild() -> version + " CI"
                AppComponents.features().isDevBuild() -> version + " Dev"
                AppComponents.features().isBetaBuild() ->  version + " Beta"
                else -> version
            }

            if (AppComponents.features().isCiBuild() || AppComponents.features().isBetaBuild()) {
                val buildInfo = BuildInfo.getInstance(Evernote.getAppContext())

                val revision = buildInfo.getValue(BuildInfo.Key.REVISION)
                version += " <" + (mActivity as EvernoteFragmentActivity).resources.getString(R.string.build,
                        revision) + "/" + buildInfo.getProperty("GIT_HASH") + ">"
            }
        } catch (e: Exception) {
            // If any step throws, version keeps whatever it held at that point. A failed package
            // lookup leaves it empty, and the label is still set below.
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.mine_current_version).text = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.version_number, version)
    }

}
