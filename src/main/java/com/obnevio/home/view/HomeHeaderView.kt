/*
 * Builds the home screen header: inflating the layout, wiring every card and icon to one click
 * handler, sizing the cards from the screen, and filling in greeting, avatar, tier icon, banners
 * and cover icons. The constructor runs setCardLP, which sets cardSize and then calls
 * refreshContent, so cardSize is ready before updateGridVisibility reads it. refreshContent picks
 * visibilities from account status, account tiers, remote config and a preference switch, and
 * stores the tier banner target in bannerUrl. onClick reads bannerUrl later. Each card has a
 * portrait id and a landscape id that share one click branch. At most once a day the constructor
 * attaches a PreDrawAnimator to hint that the card row scrolls.
 */
package com.obnevio.home.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.obnevio.common.views.ReboundHorizontalScrollView
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.library.LibraryActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.utils.ClickThrottle
import com.obnevio.utils.QuickNoteButtons
import com.obnevio.utils.ThemeUtils

import app.auth.ServiceLevel
import app.broadcast.isLandscape
import app.composer.ComposerUtils
import app.config2.ConfigManager
import app.deeplink.DeepLinkHandler
import app.taskprompt.TaskPromptHelper
import ocr.OcrManager
import paywall.PayWallDiscountUtils
import com.evernote.util.SystemServices as GroupTypeConverters
import converter.ConverterTypes

import org.json.JSONException
import org.json.JSONObject

/**
 * The view is its own click listener, so a single onClick serves every card. The lint check is
 * suppressed because refreshContent builds the greeting by concatenating "Hi " with the nickname.
 */
@SuppressLint("SetTextI18n")
class HomeHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {


    /**
     * Preference key holding the time the scroll hint last ran. init reads it, and PreDrawAnimator
     * writes it through getAnimTimeKey, so both sides use the same key.
     */
    private val animTimeKey = "HOME_HEADER_ANIM_TIME"
    /**
     * Where the tier icon click goes. It starts null, updateTireIcon sets it to "" when the
     * default icon is shown, and refreshContent sets it to the topbar config "url" when a remote
     * banner loads. onClick treats null or "" as "open the default discount campaign".
     */
    private var bannerUrl: String? = null

    /**
     * Card width in pixels, written only by setCardLP. updateGridVisibility multiplies it by 6, so
     * it must be set before any grid decision; until then it is 0.
     */
    private var cardSize: Int = 0

    /**
     * Config key for the audio card's cover icon, used for both the portrait and landscape image.
     */
    private val audioKey = "home_audio"

    init {
        // The layout is inflated with attachToRoot set to true, so its children become children of
        // this view and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)

        // Each portrait card id and its _land twin is routed to onClick, which matches both ids in
        // the same branch.
        findViewById<View>(R.id.icon_home_header_tire).setOnClickListener(this)
        findViewById<View>(R.id.icon_home_header_ocr).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_avatar).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_name).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_velvitra).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_task).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_material).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everpen).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_explore).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everscan).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_supernote).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_template).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_mindmap).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_promotion).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everpin).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_audio).setOnClickListener(this)

        findViewById<View>(R.id.home_header_view_velvitra_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_task_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_material_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everpen_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_explore_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everscan_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_supernote_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_template_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_mindmap_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_promotion_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_everpin_land).setOnClickListener(this)
        findViewById<View>(R.id.home_header_view_audio_land).setOnClickListener(this)
        // The explore cards in both orientations and the landscape holder are hidden here, and
        // refreshContent never changes their visibility.
        val layoutGridContainer = findViewById<LinearLayout>(R.id.home_header_view_explore)
        layoutGridContainer.visibility = View.GONE
        val layoutGridContainerLand = findViewById<LinearLayout>(R.id.home_header_view_explore_land)
        layoutGridContainerLand.visibility = View.GONE
        val layoutGridContainerLandHolder = findViewById<View>(R.id.home_header_view_explore_land_holder)
        layoutGridContainerLandHolder.visibility = View.GONE


        // Sizes the cards and performs the first refreshContent before the animation check.
        setCardLP()

        // 24 * 60 * 60 * 1000 = 86,400,000 ms. When the key is missing the stored value defaults
        // to 0, so the first launch always qualifies. PreDrawAnimator stores the start of the UTC
        // day, so after a run at 10:00 on day D the hint becomes eligible again just after
        // midnight starting day D+1.
        if (System.currentTimeMillis() - AppPreferences2.getDefaultPreferences().getLong(animTimeKey, 0L) > 24 * 60 * 60 * 1000) {
            val linearLayoutGridContainer =
                findViewById<LinearLayout>(R.id.home_header_container)
            // A pre-draw listener runs after layout, so the container and its parent already have
            // measured widths when PreDrawAnimator compares them. PreDrawAnimator removes itself
            // after the first frame.
            linearLayoutGridContainer.viewTreeObserver.addOnPreDrawListener(
                PreDrawAnimator(
                    this,
                    linearLayoutGridContainer
                )
            )
        }
    }

    /**
     * The default account is fetched again on every call and not cached, so each check below sees
     * whichever account is current at that moment.
     */
    private fun currentAccount(): BaseAccount {
        return AppComponents.defaultAccount()
    }

    /**
     * Hides the tier icon when the account is not logged in or not in the China region. It is also
     * hidden when the service level is PRO, hasUserBanner is true, and either the account is below
     * premium or it is a premium yearly account whose SKU contains "year". In every other case the
     * default icon is shown. refreshContent passes true for hasUserBanner when the banner switch
     * is off or the topbar config is empty. Example: a China-region PRO account that is premium
     * but not yearly keeps the icon even with hasUserBanner true.
     */
    internal fun updateTireIcon(iconView: ImageView?, hasUserBanner: Boolean) {
        val sku = currentAccount().info.currentSku
        // The tier icon is hidden when the user is not logged in or not indexed. It is also hidden
        // for a PRO account with a user banner, unless it holds premium and not on a yearly SKU.
        if (
            (currentAccount().info.isNotLoggedIn || !currentAccount().info.isChinaRegion) ||
            (currentAccount().info.serviceLevel == app.auth.ServiceLevel.PRO && (!currentAccount().info.isPremiumOrAbove || (currentAccount().info.isPremiumOrAbove && currentAccount().info.isYearly && !TextUtils.isEmpty(sku) && sku.contains("year"))) && hasUserBanner)
        ) {
            iconView?.visibility = View.GONE
            return
        }

        // Clearing bannerUrl makes the next tier icon click open the default discount campaign,
        // unless a new-user discount applies.
        bannerUrl = ""

        iconView?.let {
            // Replaces the icon's layout params with wrap_content in both directions, whatever
            // size they held before. This assumes the parent is a LinearLayout.
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setImageResource(R.drawable.icon_home_header_tire)
            it.visibility = View.VISIBLE
        }

    }

    /**
     * The config value is expected to be JSON shaped like {"3x": {themeKey: url}}. The URL for the
     * current theme key is handed to Glide. An empty config hides the image. A parse error is only
     * printed, which leaves the image visible but without a newly loaded icon.
     */
    private fun loadCoverIcon(iv: ImageView?, key: String) {
        if (iv == null) {
            return
        }
        val jo = ConfigManager.getInstance().getConfig(key, "")
        if (!TextUtils.isEmpty(jo)) {
            iv.visibility = View.VISIBLE
            try {
                val icon =
                    JSONObject(jo).optJSONObject("3x")?.optString(ThemeUtils.getThemeKey())
                Glide.with(context).load(icon).into(iv)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            iv.visibility = View.GONE
        }
    }

    /**
     * Same steps as loadCoverIcon, with the config key fixed to the pen cover icon.
     */
    private fun loadEverpenIcon(iv: ImageView?) {
        if (iv == null) {
            return
        }
        val jo = ConfigManager.getInstance().getConfig("home_ever_pen_cover_icon", "")
        if (!TextUtils.isEmpty(jo)) {
            iv.visibility = View.VISIBLE
            try {
                val icon =
                    JSONObject(jo).optJSONObject("3x")?.optString(ThemeUtils.getThemeKey())
                Glide.with(context).load(icon).into(iv)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            iv.visibility = View.GONE
        }
    }

    /**
     * Same steps as loadCoverIcon, with the everrec key. refreshContent uses it for the everpin
     * images.
     */
    private fun loadEverrecIcon(iv: ImageView?) {
        if (iv == null) {
            return
        }
        val jo = ConfigManager.getInstance().getConfig("home_everrec_pen_cover_icon", "")
        if (!TextUtils.isEmpty(jo)) {
            iv.visibility = View.VISIBLE
            try {
                val icon =
                    JSONObject(jo).optJSONObject("3x")?.optString(ThemeUtils.getThemeKey())
                Glide.with(context).load(icon).into(iv)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            iv.visibility = View.GONE
        }
    }

    /**
     * Same steps as loadCoverIcon, with the scan cover key.
     */
    private fun loadScanIcon(iv: ImageView?) {
        if (iv == null) {
            return
        }
        val jo = ConfigManager.getInstance().getConfig("home_scan_pen_cover_icon", "")
        if (!TextUtils.isEmpty(jo)) {
            iv.visibility = View.VISIBLE
            try {
                val icon =
                    JSONObject(jo).optJSONObject("3x")?.optString(ThemeUtils.getThemeKey())
                Glide.with(context).load(icon).into(iv)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            iv.visibility = View.GONE
        }
    }

    /**
     * Visibility is set on the container card, not on the image. The card shows only when the
     * "home_promotion" config is non-empty and the account is logged in and in the China region.
     * refreshContent calls this for both orientations, so every refresh that passes the gate
     * records two show events.
     */
    private fun loadPromotionBanner(iv: ImageView?, promotion: LinearLayout?) {
        if (iv == null || promotion == null) {
            return
        }
        val jo = ConfigManager.getInstance().getConfig("home_promotion", "")
        if (!TextUtils.isEmpty(jo) && !currentAccount().info.isNotLoggedIn &&
            currentAccount().info.isChinaRegion
        ) {
            Tracker.trackEvent("2020_double_11_promotion", "show_home_ad_cube", "", null)
            promotion.visibility = View.VISIBLE
            try {
                val json = JSONObject(jo)
                val icon =
                    json.optString("icon")
                val darkIcon = json.optString("icon_dark")
                // optString returns "" for a missing key, so without "icon_dark" the dark theme
                // falls back to "icon".
                if (ThemeUtils.isDarkTheme && darkIcon.isNotEmpty()) {
                    Glide.with(context).asDrawable()
                        .load(darkIcon).into(iv)
                } else {
                    Glide.with(context).load(icon).into(iv)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            promotion.visibility = View.GONE
        }
    }

    /**
     * Decides which of the two grids receives the requested visibility and forces the other one to
     * GONE. A phone in portrait uses the horizontal scroller. A tablet or large screen in
     * landscape uses the scroller while MainActivity shows a note fragment. Every other case
     * compares six cards plus 20dp against the display height.
     */
    private fun updateGridVisibility(visibility: Int) {
        if (!context.isLandscape() && !DisplayUtil.isTablet2() && !DisplayUtil.isLargeScreen()) {
            val gridView = findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid)
            gridView.visibility = visibility
            val gridLandView = findViewById<LinearLayout>(R.id.home_header_grid_land)
            gridLandView.visibility = View.GONE
        } else {
            // The is-check on MainActivity lets the cast that follows succeed. Any other host
            // context falls through to the width comparison.
            if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape() &&
                    context is MainActivity &&
                    (context as MainActivity).getHomeFragment().getCurrentNoteFragment() != null) {
                val gridView = findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid)
                gridView.visibility = visibility
                val gridLandView = findViewById<LinearLayout>(R.id.home_header_grid_land)
                gridLandView.visibility = View.GONE
            } else {
                // Example: a landscape phone with a 1080 px shorter side at density 3 has cardSize
                // 234 (see setCardLP), so the width is 6 * 234 + 60 = 1464. That exceeds a height
                // of 1080, so the landscape grid is used.
                val desireWidth = cardSize * 6 + ConverterTypes.dpToPx(context, 20)
                val defaultDisplay = GroupTypeConverters.getWindowManager(context).defaultDisplay
                if (desireWidth > defaultDisplay.height) {
                    val gridView = findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid)
                    gridView.visibility = View.GONE
                    val gridLandView = findViewById<LinearLayout>(R.id.home_header_grid_land)
                    gridLandView.visibility = visibility
                } else {
                    val gridView = findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid)
                    gridView.visibility = visibility
                    val gridLandView = findViewById<LinearLayout>(R.id.home_header_grid_land)
                    gridLandView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A logged-in profile opens the user's own home page. Otherwise the preference screen opens.
     * ":android:show_fragment" is the platform PreferenceActivity extra naming the fragment to
     * show first. The account extra tells that screen which account to display, and CLEAR_TOP
     * reuses an existing instance of the screen in the task.
     */
    private fun openProfileOrAccount() {
        if (UserProfileManager.isLoggedIn()) {
            Tracker.trackEvent("redesign", "homepage", "profile_click", null)
            HomePageActivity.launchOwnHomePage(getContext())
        } else {
            val accountIntent =
                Intent()
            accountIntent.setClass(
                getContext(),
                EvernotePreferenceActivity::class.java
            )
            accountIntent.putExtra(
                ":android:show_fragment",
                AccountInfoPreferenceFragment::class.java.name
            )
            AppComponents.accountManager().addAccountExtraToIntent(accountIntent, currentAccount())
            accountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            getContext().startActivity(accountIntent)
        }

    }

    override fun onClick(view: View?) {
        // When ClickThrottle reports a fast repeat, the whole handler is skipped, including all
        // tracking.
        if (ClickThrottle.isFastClick()) return

        when (view?.id) {
            R.id.icon_home_header_ocr -> {
                // The view's context may be a ContextWrapper around the activity. The loop unwraps
                // baseContext until it reaches an Activity. If none is found, null is passed to
                // startOcrWithSource.
                var activity: Activity? = null
                var context = context
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        // Find the activity reference.
                        activity = context
                        break
                    }
                    context = context.baseContext
                }
                OcrManager.getInstance().startOcrWithSource(
                    activity, "", ""
                )
                Tracker.trackEvent("redesign", "homepage", "ocr_click", null)
            }
            // The avatar and the name both open the profile. Only the tier icon takes the
            // promotion path.
            R.id.icon_home_header_tire, R.id.home_header_view_avatar, R.id.home_header_view_name -> {
                when (view?.id) {
                    // 开始promotion的点击逻辑
                    R.id.icon_home_header_tire -> {
                        // The banner switch defaults to true when the preference has never been
                        // written.
                        if (AppPreferences2.getAppPreferences(Evernote.getAppContext())
                                .getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true))
                        {
                            //判断是否有newUser优惠
                            val userPurchaseInfo = PayWallDiscountUtils.getNewUserDiscountBean()
                            // A new-user discount with a non-empty promotion code wins over any
                            // banner. A target account type of "premium" maps to PREMIUM, and any
                            // other value maps to PRO. The return skips the flash_click event at
                            // the end of the branch.
                            if(userPurchaseInfo != null && !TextUtils.isEmpty(userPurchaseInfo.promotionCode)){
                                //优惠码不为空可以进行点击
                                val promotionCodeStr = userPurchaseInfo.promotionCode
                                val serviceLevel = when (userPurchaseInfo.targetAccountType) {
                                    "premium" -> {
                                        ServiceLevel.PREMIUM
                                    }
                                    else -> {
                                        ServiceLevel.PRO
                                    }
                                }
                                startDiscountCampaign(promotionCodeStr, serviceLevel)
                                Tracker.trackEvent("new_user_discount_banner", "click_new_user_discount_banner", " ", null)
                                return
                            }else{
                                // A non-empty bannerUrl can only come from the topbar config's
                                // "url" field set in refreshContent.
                                if (TextUtils.isEmpty(bannerUrl)) {
                                    startDiscountCampaign("", null)
                                } else {
                                    // URLs the deep link handler supports open in the app. Any
                                    // other URL opens in a WebActivity ad intent with NEW_TASK
                                    // set.
                                    val intent = if (DeepLinkHandler.isSupportedUrl(bannerUrl)) {
                                        DeepLinkHandler.getIntentForDeepLink(
                                            AppComponents.accountManager().activeAccountOrDefault, context,
                                            bannerUrl!!
                                        )!!
                                    } else {
                                        val adIntent =
                                            WebActivity.createAdIntent(getContext(), Uri.parse(bannerUrl))
                                        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        adIntent
                                    }
                                    context.startActivity(intent)
                                    Tracker.trackEvent(
                                        "2020_double_11_promotion",
                                        "click_home_promotion_banner",
                                        "",
                                        null
                                    )
                                }
                            }
                        }else{
                            // With the banner switch off, the tier icon always opens the default
                            // campaign.
                            startDiscountCampaign("", null)
                        }
                        // Recorded for every tier icon path except the new-user discount path,
                        // which returned earlier.
                        Tracker.trackEvent("redesign", "homepage", "flash_click", null)
                    }
                    R.id.home_header_view_avatar -> {
                        openProfileOrAccount()
                    }
                    else -> openProfileOrAccount()
                }
            }

            // The landscape id shares the branch, so both cards open the same screen.
            R.id.home_header_view_velvitra, R.id.home_header_view_velvitra_land -> {
                val spaceIntent =
                    Intent()
                spaceIntent.setClass(context, VelviTraActivity::class.java)
                context.startActivity(spaceIntent)
                Tracker.trackEvent("redesign", "homepage", "space_click", null)
            }
            R.id.home_header_view_task, R.id.home_header_view_task_land -> {
                Tracker.trackEvent("redesign", "homepage", "task_click", null)
                TaskHomeActivity.startTaskHome(context)
            }
            R.id.home_header_view_material, R.id.home_header_view_material_land -> {
                val materialIntent =
                    Intent()
                materialIntent.setClass(context, LibraryActivity::class.java)
                context.startActivity(materialIntent)
                Tracker.trackEvent("redesign", "homepage", "library_click", null)
            }
            R.id.home_header_view_everpen, R.id.home_header_view_everpen_land -> {
                Tracker.trackEvent("redesign", "homepage", "everpen_click", null)
            }
            R.id.home_header_view_explore, R.id.home_header_view_explore_land -> {
                Tracker.trackEvent("redesign", "homepage", "reading_click", null)
            }
            // Builds a new super-note intent, adds the notebook extras and the default account's
            // extra, and hands this view to ActivityUtil.startActivityWithTransition.
            R.id.home_header_view_supernote, R.id.home_header_view_supernote_land -> {
                val intent = QuickNoteButtons.prepareNewNoteIntent(
                    context, Intent(),
                    NoteType.SUPER_NOTE, true, "", ""
                )
                QuickNoteButtons.putNoteBookExtras(intent)
                AppComponents.accountManager().addAccountExtraToIntent(
                    intent, AppComponents.defaultAccount()
                )
                Tracker.trackEvent("supernote", "new_supernote", "top_entrance", null)
                ActivityUtil.startActivityWithTransition(
                    context, intent, this
                )
            }
            // The cast requires the view to be hosted directly in MainActivity, because the
            // template gallery is started from its home fragment.
            R.id.home_header_view_template, R.id.home_header_view_template_land -> {
                Tracker.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates", null)
                TemplateGalleryActivity.startSupernote(
                    (context as MainActivity).getHomeFragment(), "", "", null, null, true, false, false)
            }
            // Builds a new audio note intent with no extra flags and starts it directly.
            R.id.home_header_view_audio, R.id.home_header_view_audio_land -> {
                // 跳转到新建语音笔记
                val intent = QuickNoteButtons.prepareNewNoteIntent(
                    context, Intent(),
                    NoteType.AUDIO, false, null, null
                )
                context.startActivity(intent)
                Tracker.trackEvent("redesign", "homepage", "audio_click", null)
            }
            // prepareNewNoteIntent may return null here. The mind map opens only when an intent is
            // returned, and it is tagged "from" = "main_page".
            R.id.home_header_view_mindmap, R.id.home_header_view_mindmap_land -> {
                val mindMapIntent =
                    QuickNoteButtons.prepareNewNoteIntent(
                        context, Intent(),
                        NoteType.MIND_MAP, false, null, null
                    )
                if (mindMapIntent != null) {
                    mindMapIntent.putExtra("from", "main_page")
                    context.startActivity(mindMapIntent)
                }
            }
            // The config is read again at click time, not cached from loadPromotionBanner. Without
            // a non-empty "deeplink" nothing starts and no click is recorded. Parse or start
            // errors are caught and printed.
            R.id.home_header_view_promotion, R.id.home_header_view_promotion_land -> {
                // 检查跳转url
                val jo = ConfigManager.getInstance().getConfig("home_promotion", "")
                if (!TextUtils.isEmpty(jo)) {
                    try {
                        val url =
                            JSONObject(jo).optString("deeplink")
                        if (!TextUtils.isEmpty(url)) {
                            // Supported deep links open through DeepLinkHandler. Any other URL
                            // opens in a WebActivity cookie intent.
                            if (DeepLinkHandler.isSupportedUrl(url)) {
                                context.startActivity(
                                    DeepLinkHandler.getIntentForDeepLink(
                                        AppComponents.accountManager().activeAccountOrDefault,
                                        context, url
                                    )
                                )
                            } else {
                                context.startActivity(
                                    WebActivity.createCookieIntent(
                                        context,
                                        Uri.parse(url), true, false
                                    )
                                )
                            }
                            Tracker.trackEvent("2020_double_11_promotion", "click_home_ad_cube", "", null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 刷新头部内容
     */
    fun refreshContent() {
        val userInfo = findViewById<TextView>(R.id.home_header_view_name)
        userInfo.text = "Hi " + UserProfileManager.getInstance().nickname

        // Status 3 and 4 show the tier badge next to the name. Status 4 also hides the grid and
        // the OCR icon. Status 1 shows the business avatar and hides the grid, and status 2 shows
        // the grid without the business avatar. Any other status leaves those views as the
        // previous refresh or the layout set them.
        if (ComposerUtils.getAccountStatus() == 3 || ComposerUtils.getAccountStatus() == 4) {
            updateGridVisibility(View.VISIBLE)
            var accountTypeIcon: Drawable? = null
            // A synced level outside the four listed gives null. In that case no drawable is set,
            // and any badge from an earlier refresh stays on the name.
            val userTypeIconRes = when (currentAccount().info.syncedUser) {
                ServiceLevel.BASIC -> R.drawable.ic_account_basic
                ServiceLevel.PLUS -> R.drawable.ic_account_plus
                ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
                ServiceLevel.PRO -> R.drawable.ic_account_pro
                else -> null
            }

            userTypeIconRes?.let {
                accountTypeIcon = resources.getDrawable(it, null)
            }

            accountTypeIcon?.let {
                // setCompoundDrawables uses the drawable's own bounds, unlike the
                // WithIntrinsicBounds variant. Without setBounds the badge would have zero size.
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                findViewById<TextView>(R.id.home_header_view_name)
                    .setCompoundDrawables(null, null, it, null);
                findViewById<TextView>(R.id.home_header_view_name).visibility = View.VISIBLE
            }

            val businessAvater = findViewById<ImageView>(R.id.home_header_view_avatar_business)
            businessAvater.visibility = View.GONE
            // For status 4, updateGridVisibility has already run with VISIBLE above. This second
            // call with GONE is the one that takes effect.
            if (ComposerUtils.getAccountStatus() == 4) {
                updateGridVisibility(View.GONE)
                val requestIcon = findViewById<ImageView>(R.id.icon_home_header_ocr)
                requestIcon.visibility = View.GONE
            } else {
                updateGridVisibility(View.VISIBLE)
                val requestIcon = findViewById<ImageView>(R.id.icon_home_header_ocr)
                requestIcon.visibility = View.VISIBLE
            }
        } else if (ComposerUtils.getAccountStatus() == 1) {
            findViewById<TextView>(R.id.home_header_view_name)
                .setCompoundDrawables(null, null, null, null)
            updateGridVisibility(View.GONE)
            val businessAvater = findViewById<ImageView>(R.id.home_header_view_avatar_business)
            businessAvater.visibility = View.VISIBLE
            val requestIcon = findViewById<ImageView>(R.id.icon_home_header_ocr)
            requestIcon.visibility = View.VISIBLE
        } else if (ComposerUtils.getAccountStatus() == 2) {
            findViewById<TextView>(R.id.home_header_view_name)
                .setCompoundDrawables(null, null, null, null)
            updateGridVisibility(View.VISIBLE)
            val businessAvater = findViewById<ImageView>(R.id.home_header_view_avatar_business)
            businessAvater.visibility = View.GONE
            val requestIcon = findViewById<ImageView>(R.id.icon_home_header_ocr)
            requestIcon.visibility = View.VISIBLE
        }

        // Super-note and template cards show only for type 3: the active account is not premium or
        // business, no account in getAllAccounts is premium or business, and the active account is
        // in the China region. Example: a China-region basic account alongside a premium account
        // gives type 2, so the cards are hidden.
        val supernoteGroup = listOf(
            findViewById<LinearLayout>(
                R.id.home_header_view_supernote
            ),
            findViewById<LinearLayout>(
                R.id.home_header_view_supernote_land
            ),
            findViewById<LinearLayout>(
                R.id.home_header_view_template
            ),
            findViewById<LinearLayout>(
                R.id.home_header_view_template_land
            )
        )
        // The type is recomputed for each view. Nothing changes between iterations, so all four
        // views get the same visibility.
        for (i in supernoteGroup) {
            val account = AppComponents.accountManager().activeAccountOrDefault
            // 1: 当前账号为高级或企业，2: 其他账号中有高级，3: 已索引的基础账号，4: 其他
            val accountType = when {
                account.isPremiumOrBusiness -> 1
                else -> {
                    val allAccount = AppComponents.accountManager().getAllAccounts()
                    var existPremium = false
                    allAccount.forEach {
                        if (it.isPremiumOrBusiness) {
                            existPremium = true
                        }
                    }
                    when {
                        existPremium -> 2
                        AppComponents.accountManager().activeAccountOrDefault.info.isChinaRegion -> {
                            3
                        }
                        else -> 4
                    }
                }
            }
            i.visibility = when (accountType) {
                3 -> View.VISIBLE
                else -> View.GONE
            }
        }

        // The mind map cards follow the same type-3 rule, so they always match the super-note and
        // template cards.
        val mindMapGroup = listOf(
            findViewById<FrameLayout>(R.id.home_header_view_mindmap),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap_land)
        )
        for (i in mindMapGroup) {
            val account = AppComponents.accountManager().activeAccountOrDefault
            val accountType = when {
                account.isPremiumOrBusiness -> 1
                else -> {
                    val allAccount = AppComponents.accountManager().getAllAccounts()
                    var existPremium = false
                    allAccount.forEach {
                        if (it.isPremiumOrBusiness) {
                            existPremium = true
                        }
                    }
                    when {
                        existPremium -> 2
                        AppComponents.accountManager().activeAccountOrDefault.info.isChinaRegion -> {
                            3
                        }
                        else -> 4
                    }
                }
            }
            i.visibility = when (accountType) {
                3 -> View.VISIBLE
                else -> View.GONE
            }
        }
        setAvatar()

        //根据sp配置，判断是否显示右上角的活动挂件
        val isHomeRecommBannerOnOff = AppPreferences2.getAppPreferences(Evernote.getAppContext())
            .getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)
        // With the switch on, an eligible new-user discount loads its own banner into the tier
        // icon and leaves bannerUrl unchanged. Otherwise the "homepage_topbar" config is tried.
        if(isHomeRecommBannerOnOff){
            //判断新用户升级的优惠
            if(PayWallDiscountUtils.isNewUserDiscountEligible()){
                //当前用户满足新用户优惠，加载新用户配置
                val iconView = findViewById<ImageView>(R.id.icon_home_header_tire)
                PayWallDiscountUtils.loadNewUserBanner(iconView)
            }else{
                val iconView = findViewById<ImageView>(R.id.icon_home_header_tire)
                val account = AppComponents.accountManager().activeAccountOrDefault
                iconView?.let {
                    var hasBanner = false
                    val jo = ConfigManager.getInstance().getConfig("homepage_topbar", "")
                    // The topbar banner needs a non-empty config and a logged-in, China-region
                    // account. The icon is made visible before the JSON is parsed.
                    if (!TextUtils.isEmpty(jo) && !account.info.isNotLoggedIn &&
                        account.info.isChinaRegion
                    ) {
                        try {
                            it.visibility = View.VISIBLE
                            val json = JSONObject(jo)
                            // optInt returns 0 for a missing key. A missing invalid_lvl therefore
                            // shows the banner only for a level value below 0, and a missing
                            // android_versioncode passes any version.
                            val vc = json.optInt("android_versioncode")
                            val invalidLevel = json.optInt("invalid_lvl")

                            // The banner needs the synced level value below invalid_lvl and the
                            // app version code at or above android_versioncode. Example:
                            // invalid_lvl 3, level value 1, vc 500 and app code 520 show it.
                            val b = if (AppComponents.accountManager().activeAccountOrDefault.info.syncedUser.value < invalidLevel) {
                                val pInfo = Evernote.getAppContext().packageManager.getPackageInfo(
                                    Evernote.getAppContext().packageName, 0
                                )
                                // longVersionCode exists from API 28 (P). Older devices read the
                                // int versionCode.
                                val verCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    pInfo.longVersionCode
                                } else {
                                    pInfo.versionCode.toLong()
                                }
                                verCode >= vc
                            } else {
                                false
                            }
                            if (b) {
                                val icon =
                                    json.optJSONObject("icon")
                                        ?.optJSONObject("3x")?.optString(ThemeUtils.getThemeKey())

                                // bannerUrl is set here, before Glide has loaded the image, so a
                                // click routes to this URL whatever happens to the image load.
                                bannerUrl = json.optString("url")
                                Glide
                                    .with(it)
                                    .load(icon).into(PromotionBannerListener(this, it))
                                // This show event is recorded, and hasBanner set, only when the
                                // gate passed and the load was issued.
                                Tracker.trackEvent("2020_double_11_promotion", "show_home_promotion_banner", "", null)
                                hasBanner = true
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    // Falls back to the default icon. hasUserBanner is true only when the topbar
                    // config is empty. When the config is present but the gate fails, the PRO
                    // hiding rule in updateTireIcon does not apply.
                    if (!hasBanner) {
                        updateTireIcon(
                            iconView,
                            TextUtils.isEmpty(jo)
                        )
                    }
                }
            }
        }else{
            // With the switch off, hasUserBanner is passed as true, so the PRO hiding rule in
            // updateTireIcon can apply.
            updateTireIcon(
                findViewById(R.id.icon_home_header_tire),
                true
            )
        }
        // Each loader runs for both the portrait and landscape image, so the two orientations stay
        // in step.
        loadEverpenIcon(findViewById(R.id.home_header_view_everpen_iv))
        loadEverpenIcon(findViewById(R.id.home_header_view_everpen_land_iv))
        loadScanIcon(findViewById(R.id.home_header_view_everscan_iv))
        loadScanIcon(findViewById(R.id.home_header_view_everscan_land_iv))

        // The promotion check runs for each orientation, recording two show events per refresh
        // when shown.
        loadPromotionBanner(findViewById(R.id.home_header_view_promotion_img),
            findViewById(R.id.home_header_view_promotion)
        )
        loadPromotionBanner(findViewById(R.id.home_header_view_promotion_land_img),
            findViewById(R.id.home_header_view_promotion_land)
        )

        loadEverrecIcon(findViewById(R.id.home_header_view_everpin_iv))
        // This loads the everrec icon into the everpin landscape view.
        loadEverrecIcon(findViewById(R.id.home_header_view_everpin_land_iv))
        // The mind map, task, library and audio covers all use the generic loader with their own
        // config keys.
        loadCoverIcon(
            findViewById(R.id.home_header_view_mindmap_iv),
            "home_mind_map_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_mindmap_land_iv),
            "home_mind_map_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_task_iv),
            "home_task_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_task_land_iv),
            "home_task_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_library_iv),
            "home_libary_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_library_iv_land),
            "home_libary_cover_icon"
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_audio_iv),
            audioKey
        )
        loadCoverIcon(
            findViewById(R.id.home_header_view_audio_iv_land),
            audioKey
        )

        // Runs last, so the task red dots are updated on every full refresh.
        refreshTaskRedDot()
    }

    /**
     * A null or empty promotion code is replaced by a fixed default code. The service level is
     * passed through as given, which is null on every default-campaign path.
     */
    private fun startDiscountCampaign(promotionCode: String?, serviceLevel: ServiceLevel?) {
        Tracker.trackEventWithValue("internal_android_option", "NoteListFragment", "upgrade", 0L)
        val sCode =
            if (TextUtils.isEmpty(promotionCode)) {
                "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"
            } else {
                promotionCode
            }

        context.startActivity(
            com.evernote.ui.TierCarouselActivity.createIntent(
                currentAccount(),
                context,
                false,
                serviceLevel,
                sCode))
    }

    /**
     * Can be called on its own to update just the task red dots. TaskPromptHelper decides their
     * visibility for both orientations.
     */
    fun refreshTaskRedDot() {
        TaskPromptHelper.bindVisibility(
            findViewById(R.id.home_header_view_task_red_dot),
            findViewById(R.id.home_header_view_task_red_dot_land)
        )
    }

    /**
     * Exposes the preference key so PreDrawAnimator writes the same key that init reads.
     */
    fun getAnimTimeKey(): String = animTimeKey

    /**
     * A logged-in profile supplies its avatar URL. Otherwise the active account's photo URL is
     * used.
     */
    fun setAvatar() {
        val iconView = findViewById<AvatarImageView>(R.id.home_header_view_avatar)
        val url = if (UserProfileManager.isLoggedIn()) {
            UserProfileManager.getInstance().avatarUrl
        } else {
            AppComponents.accountManager().activeAccountOrDefault.info.photoUrl
        }
        iconView.setAvatarUrl(url)
    }

    /**
     * The base size is 360dp on a tablet or large screen in landscape, and the shorter display
     * side otherwise. It is scaled by 10/46 with integer division, capped at CARD_LIMIT_SIZE dp,
     * and the height is derived from the width.
     */
    fun setCardLP() {
        cardSize = if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) &&
            context.isLandscape()
        ) {
            ConverterTypes.dpToPx(
                context,
                360
            )
        } else {
            val defaultDisplay = GroupTypeConverters.getWindowManager(
                context
            )
                .defaultDisplay
            // Taking the shorter side keeps the card size the same in both orientations on a
            // phone.
            if (defaultDisplay.width > defaultDisplay.height) {
                defaultDisplay.height
            } else {
                defaultDisplay.width
            }
        }
        // Multiplying before dividing keeps integer precision. Example: 1080 * 10 / 46 = 234,
        // which is under the 94dp cap of 282 px at density 3.
        cardSize = cardSize * 10 / 46

        if (cardSize > ConverterTypes.dpToPx(
                context, CARD_LIMIT_SIZE
            )
        ) {
            cardSize = ConverterTypes.dpToPx(
                context, CARD_LIMIT_SIZE
            )
        }

        // Example: a width of 234 gives 234 * 92 / 82 = 262 px after truncation.
        val cardHeight = cardSize * 92 / 82
        val cards = listOf<View>(
            findViewById(R.id.home_header_view_velvitra),
            findViewById(R.id.home_header_view_task),
            findViewById(R.id.home_header_view_material),
            findViewById(R.id.home_header_view_everpen),
            findViewById(R.id.home_header_view_explore),
            findViewById(R.id.home_header_view_everscan),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_everpin),
            findViewById(R.id.home_header_view_audio),

            findViewById(R.id.home_header_view_velvitra_land),
            findViewById(R.id.home_header_view_task_land),
            findViewById(R.id.home_header_view_material_land),
            findViewById(R.id.home_header_view_everpen_land),
            findViewById(R.id.home_header_view_explore_land),
            findViewById(R.id.home_header_view_everscan_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land),
            findViewById(R.id.home_header_view_everpin_land),
            findViewById(R.id.home_header_view_audio_land)
        )
        // The existing layout params are mutated in place. Inflated cards already have params from
        // their parent, so none is created here.
        for (card in cards) {
            card.layoutParams.width = cardSize
            card.layoutParams.height = cardHeight
        }

        // refreshContent runs after cardSize is final, so its grid choice uses the new size. Every
        // call to setCardLP therefore also performs a full content refresh.
        refreshContent()
    }

    companion object {
        /**
         * Upper bound for the card width in dp. setCardLP converts it to pixels before comparing.
         */
        private const val CARD_LIMIT_SIZE = 94
    }
}
