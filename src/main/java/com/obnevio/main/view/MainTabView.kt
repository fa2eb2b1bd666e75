/*
 * Bottom tab bar of the main screen with four tabs, a new-note menu and a quick-button
 * customization hint. The inflated layout holds both a portrait and a landscape container, and
 * setPortraitModel or setLandscapeModel points tabViews at the set for the current orientation
 * while keeping the selected tab. A tab switch runs in two reactive stages, unfocusing the other
 * tabs and then focusing the target, with tabLock held until the fragment is shown. Tab p2 follows
 * login and the discovery-feed config, and can carry a downloaded entrance icon, a red point and a
 * popup image.
 */
package com.obnevio.main.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.obnevio.rxbus.RxBus
import com.evernote.AppPreferences
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.DialogHelper
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.EverHubConfigManager
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.utils.QuickNoteButtons
import com.obnevio.utils.ViewAnimationHelper
import app.config2.ConfigManager
import app.composer.ComposerUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.Logger2
import app.navigation.FragmentProvider
import ocr.OcrManager
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import penkit.AnimationUpdateListener
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt as ListScrollHelper
import app.broadcast.dpToPx
import app.broadcast.isLandscape
import app.broadcast.dpToPx as dipToPx
import java.util.concurrent.locks.ReentrantLock
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import android.graphics.Color

class MainTabView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger {
    /**
     * Index of the last tab whose switch fully completed; only TabSelectAction writes it.
     */
    private var tabIndex = 0
    private var qbclContainer: RelativeLayout? = null
    /**
     * Set from tabLock when an unselected entrance icon arrives during a switch. The next p2
     * unfocus in selectTab then uses that icon and clears the flag.
     */
    private var locked = false
    /**
     * Popup images are kept here so that updatePopup and showPopupIcons can show them again after
     * a rotation or after hidePopupIcons.
     */
    private var portraitPopupIcon: Drawable? = null
    private var landscapePopupIcon: Drawable? = null
    /**
     * Downloaded p2 icons. refreshTabIcons uses them instead of resource icons only when both are
     * loaded and the entrance and feed are enabled.
     */
    private var unselectedEverhubNewIcon: Drawable? = null
    private var selectedEverhubNewIcon: Drawable? = null
    /**
     * Dismissed by hideMenu, so the prompt does not outlive the menu it points at.
     */
    private var textNotePrompt: ListScrollHelper? = null
    /**
     * lateinit and read only in TabSelectAction; set it through setIMain.
     */
    private lateinit var mainPresenter: FragmentProvider
    /**
     * Subscription to the open menu's clicks. It is disposed each time the menu opens, so a tap
     * triggers only one listener.
     */
    private var disposable: Disposable? = null
    /**
     * Time of the last tap on the already-selected home tab. It is compared with
     * doubleClickInterval (ms) to detect a double tap.
     */
    private var lastBackClickTime = 0L
    private val doubleClickInterval = 300L
    private var notebookGuid: String = ""
    private var linkedNotebookGuid: String = ""

    /**
     * A ReentrantLock must be released by the thread that took it. selectTab locks on the main
     * thread, and TabSelectAction unlocks on the main thread through observeOn.
     */
    private val tabLock = ReentrantLock()

    constructor(context: Context) : super(context) {
        // Inflated before initViews and the orientation set-up, because both look views up by id.
        // Landscape is used only on a tablet or large screen held in landscape.
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            setLandscapeModel()
        } else {
            // Portrait set-up also starts a switch to tab 0, because no tab has a selected tag
            // yet.
            setPortraitModel()
        }
    }

    /**
     * Same set-up as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    /**
     * Sets p2's label and wires the click, long-click and dismiss listeners for the menu buttons,
     * dim layers, new-note buttons and hint. Tab views get their listeners later, in
     * setPortraitModel or setLandscapeModel.
     */
    private fun initViews() {
        val maintabP2Tv = findViewById<TextView>(R.id.maintab_p2_tv)
        // p2 is the feed tab only when the user is logged in and the discovery_feed_visible config
        // is true (default true); otherwise it is the shortcut tab. The same test recurs
        // throughout this class for p2's icon, red point, popup and fragment.
        val resId = if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            )
        )
            R.string.main_tab_everhub
        else
            R.string.main_tab_shortcut
        maintabP2Tv.setText(resources.getString(resId))

        findViewById<ImageView>(R.id.maintab_menu).apply {
            setOnClickListener(this@MainTabView)
        }
        findViewById<ImageView>(R.id.maintab_menu_land).apply {
            setOnClickListener(this@MainTabView)
        }
        // Each of the four dim layers closes the menu when tapped.
        findViewById<View>(R.id.maintab_bg_gray).apply {
            setOnClickListener {
                hideMenu()
            }
        }
        findViewById<View>(R.id.maintab_bg_gray_left).apply {
            setOnClickListener {
                hideMenu()
            }
        }
        findViewById<View>(R.id.maintab_bg_gray_bottom).apply {
            setOnClickListener {
                hideMenu()
            }
        }
        findViewById<View>(R.id.maintab_bg_gray_bottom_left).apply {
            setOnClickListener {
                hideMenu()
            }
        }

        // The left and bottom new-note buttons both open a note of the first quick-button type for
        // this view's account. The menu views are hidden first.
        findViewById<ImageView>(R.id.maintab_menu_new_note_left).apply {
            setOnClickListener {
                hideMenuViews()
                val newNoteIntent = QuickNoteButtons.prepareNewNoteIntent(
                    context, Intent(),
                    QuickNoteButtons.getButtons()[0], true, notebookGuid, linkedNotebookGuid
                )
                QuickNoteButtons.putNoteBookExtras(newNoteIntent)
                AppComponents.accountManager().addAccountExtraToIntent(
                    newNoteIntent,
                    ViewUtils.getAccountForView(this)
                )
                ActivityUtil.startActivityWithTransition(context, newNoteIntent, this)
            }
        }
        findViewById<ImageView>(R.id.maintab_menu_new_note).apply {
            setOnClickListener {
                hideMenuViews()
                val newNoteIntent = QuickNoteButtons.prepareNewNoteIntent(
                    context, Intent(),
                    QuickNoteButtons.getButtons()[0], true, notebookGuid, linkedNotebookGuid
                )
                QuickNoteButtons.putNoteBookExtras(newNoteIntent)
                AppComponents.accountManager().addAccountExtraToIntent(
                    newNoteIntent,
                    ViewUtils.getAccountForView(this)
                )
                ActivityUtil.startActivityWithTransition(context, newNoteIntent, this)
            }
        }

        // Tapping the hint container itself also hides it; see onClick.
        qbclContainer = findViewById<RelativeLayout>(R.id.qbcl_container).apply {
            setOnClickListener(this@MainTabView)
        }
        // A long press on either menu button shows the hint instead of the menu.
        findViewById<ImageView>(R.id.maintab_menu).apply {
            setOnLongClickListener(this@MainTabView)
        }
        findViewById<ImageView>(R.id.maintab_menu_land).apply {
            setOnLongClickListener(this@MainTabView)
        }

        findViewById<TextView>(R.id.qbcl_customize).apply {
            setOnClickListener(this@MainTabView)
        }
        findViewById<TextView>(R.id.qbcl_not_now).apply {
            setOnClickListener(this@MainTabView)
        }
    }

    /**
     * A tab counts as selected when its view's tag is true. ShowTabIconConsumer sets the tag, and
     * the unfocus stage in selectTab clears it. A null view or a null tag counts as unselected.
     */
    private fun isTabSelected(index: Int): Boolean {
        return tabViews[index]?.let {
            it.tag != null && it.tag as Boolean
        } ?: false
    }

    /**
     * Focused resource icon for p2, chosen by the same feed test as initViews.
     * getP2UnfocusedIconRes below is its unfocused counterpart.
     */
    private fun getP2FocusedIconRes(): Int {
        return if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            )
        )
            R.drawable.ic_main_tab_everhub_0
        else
            R.drawable.ic_main_tab_shortcut_0
    }

    private fun getP2UnfocusedIconRes(): Int {
        return if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            )
        )
            R.drawable.ic_main_tab_everhub_1
        else
            R.drawable.ic_main_tab_shortcut_1
    }

    /**
     * Per-tab arrays indexed 0..3: tab views for the current orientation, underline views (filled
     * only in landscape), and the drawables used for the focused and unfocused states.
     */
    private var tabViews = arrayOfNulls<View>(4)
    private var tabLineViews = arrayOfNulls<View>(4)
    private var focusedTabIcons = arrayOfNulls<Drawable>(4)
    private var unfocusedTabIcons = arrayOfNulls<Drawable>(4)
    /**
     * Resource ids per tab. The p2 entries are computed at construction and computed again in
     * refreshTabIcons when the downloaded entrance icons are not in use.
     */
    private val focusedIconIds: MutableList<Int> = arrayListOf(
        R.drawable.ic_main_tab_home_0,
        R.mipmap.ic_main_tab_search_0,
        getP2FocusedIconRes(),
        R.drawable.ic_main_tab_account_0
    )
    private val unfocusedIconIds: MutableList<Int> = arrayListOf(
        R.drawable.ic_main_tab_home_1,
        R.mipmap.ic_main_tab_search_1,
        getP2UnfocusedIconRes(),
        R.drawable.ic_main_tab_account_1
    )

    /**
     * Slot of the tab whose label, icon, red point, popup and fragment depend on login and config.
     */
    private val p2Index = 2
    /**
     * Carries the p2 label text and top drawable from the previous layout's p2 view to the current
     * one. The source label is found by either layout's id, so it is found after the layout flips;
     * the orientation test picks the destination id.
     */
    private fun copyP2Label(p2RelativeLayout: View?) {
        if (p2RelativeLayout == null) {
            return
        }

        val sourceTextView =
            p2RelativeLayout.findViewById<TextView>(R.id.maintab_p2_land_tv)
                ?: p2RelativeLayout.findViewById<TextView>(R.id.maintab_p2_tv)

        sourceTextView?.run {
            val textString = this.text
            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
            // above the label.
            val compoundDrawable = this.getCompoundDrawables()[1]

            tabViews[p2Index]?.let {
                if (it is RelativeLayout) {
                    val destTextView =
                        if (((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()))
                            it.findViewById<TextView>(R.id.maintab_p2_land_tv)
                        else
                            it.findViewById<TextView>(R.id.maintab_p2_tv)
                    destTextView?.run {
                        this.text = textString
                        // setCompoundDrawables draws with the drawable's own bounds, so the bounds
                        // are reset to the intrinsic minimum size before reuse.
                        compoundDrawable.setBounds(
                            0,
                            0,
                            compoundDrawable.minimumWidth,
                            compoundDrawable.minimumHeight
                        )
                        this.setCompoundDrawables(null, compoundDrawable, null, null)
                    }
                }
            }
        }
    }

    /**
     * Re-applies the hint's start margin, 50 dp in tablet landscape and 0 otherwise, but only
     * while the hint is visible. showQbclContainer applies the same rule when the hint is shown.
     */
    private fun updateLandscapeMargin() {
        qbclContainer?.run {
            if (this.visibility == View.VISIBLE) {
                val params = layoutParams as RelativeLayout.LayoutParams
                val startMargin = if (((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape())
                )
                    context.dipToPx(50)
                else
                    0
                params.setMargins(startMargin, 0, 0, 0)
                layoutParams = params
            }
        }
    }

    /**
     * Hides views at once without animation and skips views that are already gone.
     */
    private fun hideViews(vararg views: View?) {
        views.forEach {
            it?.run {
                if (it.visibility != View.GONE)
                    it.visibility = View.GONE
            }
        }
    }

    /**
     * Fades in each view that is not yet visible. Views that are already visible are left alone,
     * so their animation does not restart.
     */
    private fun showViews(vararg views: View?) {
        views.forEach {
            it?.run {
                if (it.visibility != View.VISIBLE) {
                    it.startAnimation(
                        ViewAnimationHelper.loadAnimation(
                            context,
                            R.anim.fade_in_maintab
                        )
                    )
                    it.visibility = View.VISIBLE
                    ViewAnimationHelper.refresh(it)
                }
            }
        }
    }

    /**
     * Opens the new-note menu, unless the quick-button hint is showing, in which case it only
     * hides the hint. The types come from QuickNoteButtons. When ComposerUtils.isCeSupported is
     * true, the left menu slides in with item width 368 dp; otherwise the bottom menu slides in,
     * sized from the shorter screen side. Each open subscribes to the menu's clickSubject again,
     * after disposing of the previous subscription.
     */
    private fun showMainMenu() {
        if (isQbclShowing()) {
            hideQbclContainer()
        } else {
            if (findViewById<FlowLayout>(R.id.maintab_menu_container_left).childCount > 0)
                findViewById<FlowLayout>(R.id.maintab_menu_container_left).removeAllViews()

            val list = QuickNoteButtons.getButtons()
            // Position of the text-note button, used for the first-text-note prompt. It is -1 when
            // absent; getChildAt then returns null and the prompt is skipped.
            val textIndex = list.indexOf(NoteType.TEXT)

            if (ComposerUtils.isCeSupported(context)) {
                val size = context.dpToPx(324) / 4
                ViewGroup.MarginLayoutParams(size, context.dpToPx(90))
            } else {
                val size = ComposerUtils.getSmallerScreenSize(context) - context.dipToPx(20)
                ViewGroup.MarginLayoutParams((size - context.dipToPx(20)) / 4, context.dpToPx(90))
            }

            // Routes a tapped type. OCR starts the OCR flow, handwriting may first ask which pen
            // engine to use, and every other type opens its new-note screen through
            // launchMenuItem. hideMenu runs right after in every case, even while the engine
            // dialog is still open.
            val menuItemOnClickListener = { view: View, item: NoteType ->
                if (item == NoteType.OCR) {
                    OcrManager.getInstance().startOcrWithSource(getActivity(), "", "")
                } else if (item == NoteType.HANDWRITING) {
                    // The engine dialog appears only when the pen kit is supported and the
                    // first-show flag is still set. Either choice clears the flag, stores the
                    // choice, applies it to AnimationUpdateListener, records it and launches the
                    // note.
                    if (AnimationUpdateListener.isPenKitSupported(context) &&
                        AppPreferences.handwritingFirstShow.get()
                    ) {
                        DialogHelper.createSelectDialog(context, object : DialogHelper.OnPenSelectListener {
                            override fun onObnevioSelected() {
                                AppPreferences.handwritingFirstShow.set(false)
                                AppPreferences.huaweiPenkitEnable.set(false)
                                AnimationUpdateListener.setPenKitEnabled(AppPreferences.huaweiPenkitEnable.get())
                                Tracker.trackEvent(
                                    "handwriting",
                                    "create_handwriting_note",
                                    "obnevio",
                                    0L
                                )
                                launchMenuItem(item, view)
                            }

                            override fun onPenkitSelected() {
                                AppPreferences.handwritingFirstShow.set(false)
                                AppPreferences.huaweiPenkitEnable.set(true)
                                AnimationUpdateListener.setPenKitEnabled(AppPreferences.huaweiPenkitEnable.get())
                                Tracker.trackEvent(
                                    "handwriting",
                                    "create_handwriting_note",
                                    "huawei",
                                    0L
                                )
                                launchMenuItem(item, view)
                            }
                        }).show()
                    } else {
                        // Later taps reuse the stored engine choice and record which engine was
                        // used.
                        AnimationUpdateListener.setPenKitEnabled(AppPreferences.huaweiPenkitEnable.get())
                        if (AppPreferences.huaweiPenkitEnable.get()) {
                            Tracker.trackEvent(
                                "handwriting",
                                "create_handwriting_note",
                                "huawei",
                                0L
                            )
                        } else {
                            Tracker.trackEvent(
                                "handwriting",
                                "create_handwriting_note",
                                "obnevio",
                                0L
                            )
                        }
                        launchMenuItem(item, view)
                    }
                } else {
                    // Super notes also record an entrance event before launching.
                    if (item == NoteType.SUPER_NOTE) {
                        Tracker.trackEventWithExtras(
                            "supernote",
                            "new_supernote",
                            "android_entrance",
                            null
                        )
                    }
                    launchMenuItem(item, view)
                }
                hideMenu()
            }

            // The same isCeSupported test picks which MainMenu view is filled and which slide-in
            // animation is used below.
            val menu: MainMenu
            if (ComposerUtils.isCeSupported(context)) {
                menu = findViewById<MainMenu>(R.id.main_tab_menu_view_left)
                menu.setData(list, context.dipToPx(368))
            } else {
                menu = findViewById<MainMenu>(R.id.main_tab_menu_view)
                // The items get the shorter screen side minus 37 dp, and the view itself is made
                // 30 dp narrower than that side. For example, a 1080 px side at 3x density gives
                // an item-grid width of 969 and a view width of 990.
                menu.setData(list, ComposerUtils.getSmallerScreenSize(context) - context.dipToPx(37))
                findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams.run {
                    width = ComposerUtils.getSmallerScreenSize(context) - context.dipToPx(30)
                    findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams =
                        this
                }
            }
            // Each open starts at the first item, whatever was scrolled before.
            menu.scrollToTop()
            // Disposed before subscribing again, so repeated opens do not deliver each click more
            // than once.
            disposable?.dispose()
            disposable = menu.clickSubject.subscribe {
                menuItemOnClickListener(it.first, it.second)
            }

            // The container slides in over 300 ms and keeps its end position because fill-after is
            // set. Then the left dim layers and the left new-note button fade in.
            if (ComposerUtils.isCeSupported(context)) {
                ViewAnimationHelper.loadAnimation(context, R.anim.slide_in_left_maintab).run {
                    setFillAfter(true)
                    setDuration(300)
                    interpolator = ElasticInterpolator(1f)
                    findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(
                        this
                    )
                    ViewAnimationHelper.refresh(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
                }
                findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility =
                    View.VISIBLE
                showViews(
                    findViewById(R.id.maintab_bg_gray_bottom_left),
                    findViewById(R.id.maintab_bg_gray_left),
                    findViewById(R.id.maintab_menu_new_note_left)
                )
            } else {
                ViewAnimationHelper.loadAnimation(context, R.anim.slide_in_bottom_maintab).run {
                    setFillAfter(true)
                    setDuration(300)
                    interpolator = ElasticInterpolator(1f)
                    findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(
                        this
                    )
                    ViewAnimationHelper.refresh(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
                }
                findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility =
                    View.VISIBLE
                showViews(
                    findViewById(R.id.maintab_bg_gray),
                    findViewById(R.id.maintab_bg_gray_bottom)
                )

                // Unlike the dim layers, the bottom new-note button is shown at once, without a
                // fade.
                findViewById<ImageView>(R.id.maintab_menu_new_note).apply {
                    visibility = View.VISIBLE
                }

                // The first-text-note prompt waits for the dim layer's fade-in to end, so it
                // points at the menu only after the menu has settled. This happens only in the
                // bottom variant; fade is null if no animation is set on that view.
                val fade =
                    findViewById<View>(R.id.maintab_bg_gray).animation
                fade?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        showTextNotePrompt(textIndex)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }

            Tracker.trackEventWithExtras(
                "note",
                "click_add",
                " ",
                null
            )
        }

    }

    /**
     * The orientation margin is applied before the fade-in, so the hint appears in its final
     * position.
     */
    private fun showQbclContainer() {
        qbclContainer?.run {
            val params = layoutParams as RelativeLayout.LayoutParams
            val startMargin =
                if (((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()))
                    context.dipToPx(50)
                else
                    0
            params.setMargins(startMargin, 0, 0, 0)
            layoutParams = params

            showViews(this)
        }
    }

    /**
     * Shows a one-time tap-target prompt over the text-note button's icon while the
     * promptCreateFirstTextNote preference is true. Any exception is printed and swallowed, so a
     * failure here does not stop the menu from opening.
     */
    private fun showTextNotePrompt(index: Int) {
        try {
            val isCreateFirstTextNote = AppPreferences.promptCreateFirstTextNote.get()
            info("showTextNotePrompt: isCreateFirstTextNote = $isCreateFirstTextNote")

            if (isCreateFirstTextNote) {
                // The button is found by its index among the left menu container's children; a
                // missing child or icon skips the prompt.
                findViewById<FlowLayout>(R.id.maintab_menu_container_left).getChildAt(
                    index
                )?.let {
                    it.findViewById<View>(R.id.icon)?.let { redesignIconBg ->
                        textNotePrompt = ListScrollHelper.Builder(getActivity()).apply {
                            setTarget(redesignIconBg)
                            setFocalRadius(R.dimen.redesign_text_note_focal_radius)
                            setFocalPadding(R.dimen.redesign_24_dp)
                            setBackgroundColourFromRes(R.color.new_evernote_green)
                            setPrimaryTextColourFromRes(R.color.yxcommon_day_ffffff)
                            setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                            // The prompt captures touches outside its target, so tapping elsewhere
                            // goes to the prompt instead of the menu below.
                            setCaptureTouchOutside(true)
                            setPrimaryText(R.string.redesign_prompt_create_text_note)
                            setAnimationInterpolator(
                                FastOutSlowInInterpolator()
                            )
                            setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                            setHorizontalOffset(
                                DimensionUtil.dpToPixel(context, 45f)
                            )
                            setVerticalOffset(
                                DimensionUtil.dpToPixel(context, 60f)
                            )
                            setOnHidePromptListener(
                                TextNotePromptListener()
                            )
                        }.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing if the hint is already gone.
     */
    fun hideQbclContainer() {
        qbclContainer?.run {
            fadeOutViews(arrayOf(this), true)
        }
    }

    /**
     * Starts the fade-out and marks each view that is not yet gone as GONE in the same step; views
     * already gone are skipped. dismissAfterAnim only decides whether ViewAnimationHelper.refresh
     * is called.
     */
    private fun fadeOutViews(views: Array<View?>, dismissAfterAnim: Boolean) {
        views.forEach {
            it?.run {
                if (it.visibility != View.GONE) {
                    it.startAnimation(
                        ViewAnimationHelper.loadAnimation(
                            context,
                            R.anim.fade_out_maintab
                        )
                    )
                    it.visibility = View.GONE
                    if (dismissAfterAnim)
                        ViewAnimationHelper.refresh(it)
                }
            }
        }
    }

    /**
     * Opens the new-note screen for the given menu item; returns false if it could not be started.
     */
    fun launchMenuItem(item: NoteType, menuItem: View): Boolean {
        // runCatching turns any exception from building the intent or starting the activity into
        // false. Unlike the new-note buttons, this uses the default account rather than this
        // view's account.
        return runCatching {
            val newNoteIntent =
                QuickNoteButtons.prepareNewNoteIntent(context, Intent(), item, true, notebookGuid, linkedNotebookGuid)
            QuickNoteButtons.putNoteBookExtras(newNoteIntent)
            val accountManager = AppComponents.accountManager()
            accountManager.addAccountExtraToIntent(
                newNoteIntent,
                AppComponents.defaultAccount()
            )
            ActivityUtil.startActivityWithTransition(context, newNoteIntent, menuItem)
            true
        }.getOrDefault(false)
    }

    /**
     * This can lag behind getSelectedTabIndex while a switch is still in progress, because only
     * the final stage of the switch writes it.
     */
    fun getTabIndex(): Int {
        return tabIndex
    }

    // Read by the icon sources and error handlers that run the tab switches off the main thread.
    fun getTabLock(): ReentrantLock = tabLock

    /** Lays the bar out again for the current orientation, as the constructor does. */
    fun refreshLayout() {
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    fun getP2Index(): Int = p2Index

    /**
     * These return the live arrays, so a caller's writes change what the tab bar draws.
     */
    fun getFocusedTabIcons(): Array<Drawable?> = focusedTabIcons

    fun getUnfocusedTabIcons(): Array<Drawable?> = unfocusedTabIcons

    /**
     * List views of the resource ids. The p2 entries change whenever refreshTabIcons recomputes
     * them.
     */
    val mTabItemDrawableIntFocused: List<Int>
        get() = focusedIconIds

    val mTabItemDrawableIntUnFocus: List<Int>
        get() = unfocusedIconIds

    fun getSelectedEverhubNewIcon(): Drawable? = selectedEverhubNewIcon

    fun getUnselectedEverhubNewIcon(): Drawable? = unselectedEverhubNewIcon

    /**
     * Shows the p2 popup for the current orientation and hides the other one. Both are hidden when
     * the feed tab is off or EverHubConfigManager says not to show the popup. If no image has been
     * stored for the current orientation, both containers are left as they are.
     */
    fun updatePopup() {
        val showPopup = EverHubConfigManager.isPopupVisible()
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "[SCAN_PEN] - " + "handlePopup showPopup = $showPopup")
        }
        val portraitPopup = findViewById<View>(R.id.maintab_p2_popup_container)
        val landscapePopup = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            portraitPopup?.run {
                this.visibility = View.GONE
            }
            landscapePopup?.run {
                this.visibility = View.GONE
            }
            return
        }
        if (showPopup) {
            if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
                landscapePopupIcon?.run {
                    // Calling the setter stores the image again and repeats its own checks before
                    // it shows the image.
                    setLandscapePopupIcon(this)
                    landscapePopup?.visibility = VISIBLE
                    portraitPopup?.visibility = GONE
                }
            } else {
                portraitPopupIcon?.run {
                    setPortraitPopupIcon(this)
                    portraitPopup?.visibility = VISIBLE
                    landscapePopup?.visibility = GONE
                }
            }
        } else {
            portraitPopup?.run {
                this.visibility = View.GONE
            }
            landscapePopup?.run {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Shows or hides the p2 red point for the current orientation, following EverHubConfigManager.
     * When the feed tab is off it returns without touching the red point; refreshTabIcons hides it
     * in that case.
     */
    fun updateRedPoint() {
        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }
        val redPoint =
            if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape())
                findViewById<ImageView>(R.id.maintab_p2_land_red_point)
            else
                findViewById<ImageView>(R.id.maintab_p2_red_point)

        redPoint?.run {
            val showRedPoint = EverHubConfigManager.isRedPointVisible()
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "[SCAN_PEN] - " + "showRedPoint = $showRedPoint")
            }
            visibility = if (showRedPoint) View.VISIBLE else View.GONE

        }
    }

    /**
     * False as well when the hint container was never found.
     */
    fun isQbclShowing(): Boolean = qbclContainer?.visibility == View.VISIBLE

    /**
     * Recomputes p2's icon and label from login, config and the entrance flag. When the entrance
     * is shown and both downloaded icons are loaded, those icons are used. Otherwise the resource
     * ids are computed again, since p2 may have switched between feed and shortcut since
     * construction, and the cached drawables are rebuilt. Then the red point and popup are
     * updated, or both are hidden when the feed tab is off. The account parameter is not read.
     */
    public fun refreshTabIcons(account: BaseAccount) {
        val showEntrance = EverHubConfigManager.isEntranceIconVisible()
        val isFeedVisible = UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
            "discovery_feed_visible",
            true
        )
        // The focused or unfocused variant follows isTabSelected, which reads the tab's tag.
        val image =
            if (showEntrance && isFeedVisible && unselectedEverhubNewIcon != null && selectedEverhubNewIcon != null) {
                if (isTabSelected(p2Index)) {
                    selectedEverhubNewIcon
                } else {
                    unselectedEverhubNewIcon
                }
            } else {
                focusedIconIds[p2Index] = getP2FocusedIconRes()
                unfocusedIconIds[p2Index] = getP2UnfocusedIconRes()
                // Bounds are set because setCompoundDrawables, unlike its WithIntrinsicBounds
                // variant, draws with the drawable's existing bounds.
                val focusedImage = resources.getDrawable(focusedIconIds[p2Index]).apply {
                    setBounds(
                        0,
                        0,
                        minimumWidth,
                        minimumHeight
                    )
                }
                focusedTabIcons[p2Index] = focusedImage
                val unfocusedImage = resources.getDrawable(unfocusedIconIds[p2Index]).apply {
                    setBounds(
                        0,
                        0,
                        minimumWidth,
                        minimumHeight
                    )
                }
                unfocusedTabIcons[p2Index] = unfocusedImage
                if (isTabSelected(p2Index)) {
                    focusedImage
                } else {
                    unfocusedImage
                }
            }
        image?.run {
            setBounds(0, 0, minimumWidth, minimumHeight)
            tabViews[p2Index]?.let { view ->
                val textView =
                    if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                    )
                        view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                    else
                        view.findViewById<TextView>(R.id.maintab_p2_tv)
                textView.setCompoundDrawables(null, this, null, null)
                textView.text =
                    resources.getString(if (isFeedVisible) R.string.main_tab_everhub else R.string.main_tab_shortcut)
                tabViews[p2Index] = view
            }
        }

        // The feed state decides whether p2 shows its extras at all.
        if (isFeedVisible) {
            updateRedPoint()
            updatePopup()
        } else {
            val redPoint =
                if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                )
                    findViewById<ImageView>(R.id.maintab_p2_land_red_point)
                else
                    findViewById<ImageView>(R.id.maintab_p2_red_point)
            redPoint?.run {
                visibility = View.GONE
            }

            hidePopupIcons()
        }
    }

    /**
     * Clears and hides only the popup for the current orientation; the other orientation keeps its
     * state. The stored popup images are kept, so showPopupIcons can restore them.
     */
    fun hidePopupIcons() {
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            val landscapePopup = findViewById<View>(R.id.maintab_p2_popup_container_land)
            val landscapePopupIcon = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            landscapePopupIcon?.setImageDrawable(null)
            landscapePopup?.run {
                visibility = View.GONE
            }
        } else {
            val portraitPopup = findViewById<View>(R.id.maintab_p2_popup_container)
            val portraitPopupIcon = findViewById<ImageView>(R.id.maintab_p2_popup)
            portraitPopupIcon?.setImageDrawable(null)
            portraitPopup?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Resets p2 to its resource icons, which replaces any downloaded entrance icon on the label.
     * The focused or unfocused icon is chosen from the label's isSelected state, not from the tab
     * tag that isTabSelected reads. The id lists are used as they stand; refreshTabIcons is what
     * recomputes them. Exceptions are printed and swallowed. When the feed tab is off, nothing
     * changes.
     */
    fun refreshSelectedTabIcon() {
        try {
            if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                    "discovery_feed_visible",
                    true
                ))
            ) {
                return
            }
            tabViews[p2Index]?.let { view ->
                val textView =
                    if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                    )
                        view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                    else
                        view.findViewById<TextView>(R.id.maintab_p2_tv)

                textView?.run {
                    // Both cached drawables are rebuilt from the ids, so later tab switches use
                    // the resource icons again.
                    focusedTabIcons[p2Index] = resources.getDrawable(focusedIconIds[p2Index]).apply {
                        setBounds(
                            0,
                            0,
                            minimumWidth,
                            minimumHeight
                        )
                    }
                    unfocusedTabIcons[p2Index] = resources.getDrawable(unfocusedIconIds[p2Index]).apply {
                        setBounds(
                            0,
                            0,
                            minimumWidth,
                            minimumHeight
                        )
                    }
                    if (isSelected) {
                        setCompoundDrawables(null, focusedTabIcons[p2Index], null, null)
                    } else {
                        setCompoundDrawables(null, unfocusedTabIcons[p2Index], null, null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the stored popup image for the current orientation without checking
     * EverHubConfigManager.isPopupVisible, unlike updatePopup. Nothing changes if no image has
     * been stored for that orientation.
     */
    fun showPopupIcons() {
        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }
        val portraitPopup = findViewById<View>(R.id.maintab_p2_popup_container)
        val landscapePopup = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()) {
            val landscapePopupImage = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            landscapePopupIcon?.run {
                landscapePopupImage?.setImageDrawable(this)
                landscapePopup?.visibility = View.VISIBLE
                portraitPopup?.visibility = View.GONE
            }
        } else {
            val portraitPopupImage = findViewById<ImageView>(R.id.maintab_p2_popup)
            portraitPopupIcon?.run {
                portraitPopupImage?.setImageDrawable(this)
                portraitPopup?.visibility = View.VISIBLE
                landscapePopup?.visibility = View.GONE
            }
        }
    }

    /**
     * Always stores the image with its bounds set. The image is shown only when the popup is
     * enabled, the feed tab is on and the bar is in tablet landscape; otherwise it waits for
     * updatePopup or showPopupIcons.
     */
    fun setLandscapePopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        landscapePopupIcon = drawable

        val showPopup = EverHubConfigManager.isPopupVisible()
        if (!showPopup) {
            return
        }

        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }

        if (!((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape())
        ) {
            return
        }

        val landscapePopup = findViewById<View>(R.id.maintab_p2_popup_container_land)
        // Inside this method, the local landscapePopupIcon is the ImageView and hides the stored
        // drawable field of the same name.
        val landscapePopupIcon = findViewById<ImageView>(R.id.maintab_p2_popup_land)

        landscapePopupIcon?.setImageDrawable(drawable)
        landscapePopup?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Portrait counterpart of setLandscapePopupIcon. The image is always stored, and shown only
     * when the bar is not in tablet landscape.
     */
    fun setPortraitPopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        portraitPopupIcon = drawable

        val showPopup = EverHubConfigManager.isPopupVisible()
        if (!showPopup) {
            return
        }

        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }

        // In tablet landscape the image is only stored, for the moment the bar returns to
        // portrait.
        if (((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape())
        ) {
            return
        }

        val portraitPopup = findViewById<View>(R.id.maintab_p2_popup_container)
        val portraitPopupIcon = findViewById<ImageView>(R.id.maintab_p2_popup)
        portraitPopupIcon?.setImageDrawable(drawable)
        portraitPopup?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Stores the downloaded selected-state icon, which refreshTabIcons uses later. It is also
     * applied at once, but only if the entrance and feed are on and p2's label is currently
     * selected. SelectedIconCallback calls this.
     */
    fun setSelectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        selectedEverhubNewIcon = drawable

        val showEntrance = EverHubConfigManager.isEntranceIconVisible()
        if (!showEntrance) {
            return
        }

        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }

        tabViews[p2Index]?.let { view ->
            val textView =
                if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                )
                    view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                else
                    view.findViewById<TextView>(R.id.maintab_p2_tv)
            // The label's isSelected state, not the tab tag, decides whether the selected icon is
            // shown now.
            if (textView.isSelected) {
                textView.setCompoundDrawables(null, drawable, null, null)
            }
        }
    }

    /**
     * Unselected counterpart of setSelectedEverhubNewIcon. The icon is applied at once only when
     * p2's label is not selected. UnselectedIconCallback calls this.
     */
    fun setUnselectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        unselectedEverhubNewIcon = drawable

        val showEntrance = EverHubConfigManager.isEntranceIconVisible()
        if (!showEntrance) {
            return
        }

        if (!(UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig(
                "discovery_feed_visible",
                true
            ))
        ) {
            return
        }

        tabViews[p2Index]?.let { view ->
            val textView =
                if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                )
                    view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                else
                    view.findViewById<TextView>(R.id.maintab_p2_tv)
            if (!textView.isSelected) {
                textView.setCompoundDrawables(null, drawable, null, null)
            }
            // isLocked is true when any thread holds tabLock, meaning a switch is under way. In
            // that case the pending p2 unfocus in selectTab shows this icon instead of the icon
            // its source emitted.
            locked = tabLock.isLocked
        }
    }

    /**
     * Replaces the menu click subscription without disposing of the old one, so the caller must
     * dispose of it if needed.
     */
    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    /**
     * The constructor already starts a switch to tab 0, and that switch reads mainPresenter when
     * it completes on the main thread. Call this on the main thread right after construction,
     * before that switch finishes.
     */
    fun setIMain(provider: FragmentProvider) {
        mainPresenter = provider
    }

    /**
     * Shows the landscape container (or hides it when show is false) and points tabViews and the
     * underline views at its ids. The selected index is read from the old views' tags before they
     * are replaced, and the new views are then selected through selectTab. For example, when
     * refreshLayout runs without a rotation the views are the same, the tag is still true, and
     * selectTab returns early. Also updates the red point, popup and hint margin, and closes the
     * menu.
     */
    fun setLandscapeModel(show: Boolean = true) {
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility =
            if (show) View.VISIBLE else View.GONE
        var selectedIndex = 0
        // The first tab with a true tag wins; with none, tab 0 is selected.
        for (i in 0 until 4) {
            if (tabViews[i]?.tag != null && tabViews[i]?.tag as Boolean) {
                selectedIndex = i
                break
            }
        }
        for (i in 0 until 4) {
            when (i) {
                0 -> {
                    tabViews[0] = findViewById(R.id.maintab_p0_land)
                    tabLineViews[0] = findViewById(R.id.maintab_p0_land_line)
                }
                1 -> {
                    tabViews[1] = findViewById(R.id.maintab_p1_land)
                    tabLineViews[1] = findViewById(R.id.maintab_p1_land_line)
                }
                2 -> {
                    // The old p2 view is kept so its label and icon can be copied to the new one,
                    // which keeps a downloaded icon through the switch.
                    val previousP2View = tabViews[2]
                    tabViews[2] = findViewById(R.id.maintab_p2_land)
                    tabLineViews[2] = findViewById(R.id.maintab_p2_land_line)
                    copyP2Label(previousP2View)
                }
                3 -> {
                    tabViews[3] = findViewById(R.id.maintab_p3_land)
                    tabLineViews[3] = findViewById(R.id.maintab_p3_land_line)
                }
            }
            tabViews[i]?.setOnClickListener(this)
        }
        // Red point and popup are refreshed for the newly bound orientation's views.
        updateRedPoint()
        updatePopup()
        updateLandscapeMargin()
        // The new views have no tag yet, so this runs a full switch that focuses the kept tab in
        // this orientation.
        selectTab(selectedIndex)
        hideMenuViews()
    }

    /**
     * Portrait counterpart of setLandscapeModel. Portrait has no underline views, so tabLineViews
     * is cleared before selectTab.
     */
    fun setPortraitModel(show: Boolean = true) {
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility =
            if (show) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = View.GONE
        var selectedIndex = 0
        for (i in 0 until 4) {
            if (tabViews[i]?.tag != null && tabViews[i]?.tag as Boolean) {
                selectedIndex = i
                break
            }
        }
        for (i in 0 until 4) {
            when (i) {
                0 -> tabViews[0] = findViewById(R.id.maintab_p0)
                1 -> tabViews[1] = findViewById(R.id.maintab_p1)
                2 -> {
                    val previousP2View = tabViews[2]
                    tabViews[2] = findViewById(R.id.maintab_p2)
                    copyP2Label(previousP2View)
                }
                3 -> tabViews[3] = findViewById(R.id.maintab_p3)
            }
            tabViews[i]?.setOnClickListener(this)
        }
        updateRedPoint()
        updatePopup()
        updateLandscapeMargin()
        // Cleared before selectTab, so the switch does not toggle the hidden landscape underlines.
        tabLineViews = arrayOfNulls(4)
        selectTab(selectedIndex)
        hideMenuViews()
    }

    /**
     * Switches to tab index. A tap while the hint is showing only hides the hint. A tap on the tab
     * that is already selected returns at once, apart from double-tap handling on home. Otherwise
     * tabLock is taken, and an unfocus source runs on the io scheduler. Each (tab index, drawable)
     * pair it emits is applied on the main thread, with gray text and a false tag. On completion,
     * TabSelectRunnable starts the focus stage.
     */
    fun selectTab(index: Int) {
        if (isQbclShowing()) {
            hideQbclContainer()
            return
        }

        // Re-selecting a tab never starts a switch.
        if (isTabSelected(index)) {
            if (index == 0) {
                val clickTime: Long = System.currentTimeMillis()
                // For example, taps at 1000 and 1250 ms differ by 250, which is under 300, so the
                // event is posted. lastBackClickTime is updated on every tap, so a third tap is
                // measured from the second.
                if (clickTime - lastBackClickTime < doubleClickInterval) {
                    val bean = MainRxBean().apply {
                        code = 2
                    }
                    RxBus.getInstance().post(bean)
                }
                lastBackClickTime = clickTime
            }
            return
        }
        val activity = getContext()
        // Leaving home while the activity reports the main tab as visible first asks the activity
        // to refresh its current tab.
        if (index != 0 && activity is MainActivity) {
            if (activity.isMainTabVisible()) {
                activity.refreshCurrentTab()
            }
        }
        // Taken here and released in TabSelectAction once the fragment is shown.
        // setUnselectedEverhubNewIcon reads the lock to detect a switch in progress.
        tabLock.lock()
        val canShowEntrance = EverHubConfigManager.isEntranceIconVisible()

        // The unfocus source receives the target index and the entrance flag read at this moment,
        // and runs off the main thread; its results are handled back on the main thread.
        val selectTab =
            Observable.create(MainTabUnfocusedIconSource(this, index, canShowEntrance)).doOnError(
                MainTabUnfocusedErrorHandler(
                    this
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Callbacks are, in order: onNext per emitted pair, onError printing the stack trace, and
        // completion.
        selectTab.subscribe(
            { t ->
                val view = tabViews[t.first]
                view?.run {
                    // Tabs whose view is a TextView carry the icon themselves. Any other tab view
                    // is treated as p2's layout, and the icon goes on its inner label, chosen by
                    // orientation.
                    if (this is TextView) {
                        setCompoundDrawables(null, t.second, null, null)
                        setTextColor(resources.getColor(R.color.gray_b4))
                    } else {
                        val textView =
                            if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) && context.isLandscape()
                            )
                                findViewById<TextView>(R.id.maintab_p2_land_tv)
                            else
                                findViewById<TextView>(R.id.maintab_p2_tv)
                        textView?.run {
                            // A downloaded unselected icon that arrived during a switch takes
                            // priority once, and the flag is cleared. When no such icon is stored,
                            // the emitted drawable is used.
                            if (locked) {
                                locked = false
                                setCompoundDrawables(
                                    null,
                                    unselectedEverhubNewIcon ?: t.second,
                                    null,
                                    null
                                )
                            } else {
                                setCompoundDrawables(null, t.second, null, null)
                            }
                            setTextColor(resources.getColor(R.color.gray_b4))
                        }
                    }
                    // A false tag makes isTabSelected and getSelectedTabIndex treat this tab as
                    // unfocused.
                    tag = false
                }
                // Underlines exist only in landscape, so in portrait this does nothing.
                tabLineViews[t.first]?.run {
                    visibility = View.GONE
                }
            },
            { it.printStackTrace() },
            // Once the other tabs are unfocused, TabSelectRunnable focuses this one and switches
            // the fragment; its TabSelectAction sets tabIndex and releases tabLock.
            TabSelectRunnable(index)
        )

        // Selecting p2 dismisses its red point and popup at once and records the dismissal,
        // without waiting for the switch to finish.
        if (index == p2Index) {
            dismissRedPointAndPopupInternal()
        }
    }

    /**
     * Picks the landscape or portrait ids by ComposerUtils.isCeSupported. The popup image is
     * always cleared, but the dismissal preferences are written only when the popup or red point
     * was actually visible. The popup dismiss time is recorded only when there is an active
     * account.
     */
    fun dismissRedPointAndPopupInternal() {
        val popupContainer =
            if (ComposerUtils.isCeSupported(context))
                findViewById<View>(R.id.maintab_p2_popup_container_land)
            else
                findViewById<View>(R.id.maintab_p2_popup_container)
        val popupIcon =
            if (ComposerUtils.isCeSupported(context))
                findViewById<ImageView>(R.id.maintab_p2_popup_land)
            else
                findViewById<ImageView>(R.id.maintab_p2_popup)
        popupIcon?.setImageDrawable(null)
        // Checking visibility first means repeated p2 taps record the dismissal only once.
        if (popupContainer != null && popupContainer.visibility == View.VISIBLE) {
            popupContainer.visibility = View.GONE
            AppPreferences.everhubPopupDismissed.setInt(1)
            val accountManager = AppComponents.accountManager()
            if (accountManager.hasActiveAccount()) {
                AppPreferences.everhubPopupLastDismissTime.set(System.currentTimeMillis())
            }
        }
        val redPoint =
            if (ComposerUtils.isCeSupported(context))
                findViewById<View>(R.id.maintab_p2_land_red_point)
            else
                findViewById<View>(R.id.maintab_p2_red_point)

        // The red point dismissal is recorded only when the point was actually showing.
        if (redPoint != null && redPoint.visibility == View.VISIBLE) {
            redPoint.visibility = View.GONE
            AppPreferences.everhubRedPointDismissed.setInt(1)
        }
    }

    /**
     * Scans tags in order and returns the first selected tab. It returns 0 when none is selected,
     * e.g. before the first switch has finished.
     */
    fun getSelectedTabIndex(): Int {
        for (i in 0..3) {
            if (tabViews[i]?.run {
                    tag != null && tag as Boolean
                } == true
            ) {
                return i
            }
        }
        return 0
    }

    /**
     * Shared click handler. The menu buttons open the menu, tab views in either orientation select
     * their tab, and the hint's buttons hide the hint; customize also opens
     * QuickNoteConfigActivity.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.maintab_menu ->
                showMainMenu()
            R.id.maintab_p0, R.id.maintab_p0_land ->
                selectTab(0)
            R.id.maintab_p1, R.id.maintab_p1_land ->
                selectTab(1)
            R.id.maintab_p2, R.id.maintab_p2_land ->
                selectTab(2)
            R.id.maintab_p3, R.id.maintab_p3_land ->
                selectTab(3)
            R.id.maintab_menu_land ->
                showMainMenu()
            R.id.qbcl_customize -> {
                hideQbclContainer()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now ->
                hideQbclContainer()
            R.id.qbcl_container ->
                hideQbclContainer()
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it on the menu buttons.
     */
    override fun onLongClick(view: View?): Boolean {
        when(view?.id) {
            R.id.maintab_menu ->
                showQbclContainer()
            R.id.maintab_menu_land ->
                showQbclContainer()
        }
        return true
    }

    /**
     * Closes the new-note menu. It dismisses the text-note prompt, slides out whichever container
     * is visible, hides both containers, then fades the dim layers. Each new-note button is hidden
     * only when its matching dim layer's fade ends, through a listener attached to that layer's
     * current animation. If a layer has no animation, no listener is attached.
     */
    fun hideMenu() {
        textNotePrompt?.dismiss()
        // Only a visible container gets the slide-out, so closing an already closed menu plays no
        // animation.
        if (findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(
                ViewAnimationHelper.loadAnimation(context, R.anim.slide_out_left_maintab)
            )
            ViewAnimationHelper.refresh(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
        }
        if (findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(
                ViewAnimationHelper.loadAnimation(
                    context,
                    R.anim.slide_out_bottom_maintab
                )
            )
            ViewAnimationHelper.refresh(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
        }
        findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility =
            View.GONE
        hideViews(
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent),
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent)
        )
        fadeOutViews(
            arrayOf(
                findViewById(R.id.maintab_bg_gray),
                findViewById(R.id.maintab_bg_gray_left)
            ),
            false
        )
        fadeOutViews(
            arrayOf(
                findViewById(R.id.maintab_bg_gray_bottom),
                findViewById(R.id.maintab_bg_gray_bottom_left)
            ),
            true
        )
        // The listener also clears the dim layer's animation, so this listener does not fire again
        // after the next hideMenu.
        findViewById<View>(R.id.maintab_bg_gray)?.animation?.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.maintab_menu_new_note).visibility = View.GONE
                findViewById<View>(R.id.maintab_bg_gray).clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        findViewById<View>(R.id.maintab_bg_gray_left)?.animation?.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.maintab_menu_new_note_left).visibility = View.GONE
                findViewById<View>(R.id.maintab_bg_gray_left).clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Hides the whole menu, all four dim layers, both new-note buttons and the hint at once, with
     * no animation. It runs on every orientation set-up and before a new note opens from the
     * new-note buttons.
     */
    fun hideMenuViews() {
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility =
            View.GONE
        hideViews(
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent),
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent),
            findViewById(R.id.maintab_bg_gray),
            findViewById(R.id.maintab_bg_gray_bottom),
            findViewById(R.id.maintab_bg_gray_left),
            findViewById(R.id.maintab_bg_gray_bottom_left),
            findViewById<ImageView>(R.id.maintab_menu_new_note),
            findViewById<ImageView>(R.id.maintab_menu_new_note_left),
            findViewById<RelativeLayout>(R.id.qbcl_container)
        )
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. Returns null when the context
     * chain holds no activity.
     */
    fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Completion action of the unfocus stage. It builds a second observable from the focused-icon
     * source for mIndex, passing the entrance flag as read now. The source runs on the io
     * scheduler, and its results are handled on the main thread.
     */
    private inner class TabSelectRunnable internal constructor(private val mIndex: Int) : Action {
        @Throws(Exception::class)
        override fun run() {
            val discoveryVisible: Boolean = EverHubConfigManager.isEntranceIconVisible()
            val observable: Observable<Drawable> =
                    Observable.create<Drawable>(MainTabFocusedIconSource(this@MainTabView, discoveryVisible, mIndex))
                    .doOnError(MainTabFocusedErrorHandler(this@MainTabView))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Each emitted drawable focuses the tab, errors are dropped by TabIconErrorConsumer,
            // and completion runs TabSelectAction.
            observable.subscribe(ShowTabIconConsumer(), TabIconErrorConsumer(), TabSelectAction())
        }

        /**
         * Runs on the main thread when the focus stage completes. It records a click event, picks
         * the fragment for the tab from mainPresenter and shows it. Because tabIndex is set before
         * the fragment is fetched, getTabIndex already reports the new tab while the fragment is
         * shown.
         */
        private inner class TabSelectAction internal constructor() : Action {
            @Throws(Exception::class)
            override fun run() {
                tabIndex = mIndex

                // mainPresenter is lateinit, so this throws if setIMain has not been called yet.
                val provider: FragmentProvider = mainPresenter

                val fragment = when (mIndex) {
                    0 -> {
                        Tracker.trackEvent("redesign", "homepage", "homepage_click", null)
                        provider.getHomeFragment()
                    }
                    1 -> {
                        Tracker.trackEvent("redesign", "homepage", "search_click", null)
                        // The search tab also posts a MainRxBean before its fragment is fetched.
                        RxBus.getInstance().post(MainRxBean().also {
                            it.code = 3
                        })
                        provider.getSearchFragment()
                    }
                    2 -> {
                        // Uses the same feed test as p2's label, so the label and the fragment
                        // agree.
                        val showEverHub = UserProfileManager.isLoggedIn() &&
                                ConfigManager.getInstance().getConfig("discovery_feed_visible", true)
                        if (showEverHub) {
                            Tracker.trackEvent("redesign", "homepage", "everhub_click", null)
                            provider.getEverHubHomeFragment()
                        } else {
                            Tracker.trackEvent("redesign", "homepage", "shortcut_click", null)
                            provider.getShortcutListFragment()
                        }
                    }
                    3 -> {
                        Tracker.trackEvent("redesign", "homepage", "my_click", null)
                        provider.getMineFragment()
                    }
                    else -> null
                }

                // An index outside 0..3 shows no fragment, but the lock below is still released.
                if (fragment != null) {
                    provider.showFragment(fragment)
                }

                tabLock.unlock()
            }
        }

        /**
         * Applies each focused drawable. The text turns white, the tag becomes true so the
         * selection checks see the tab, and the underline appears in landscape.
         */
        private inner class ShowTabIconConsumer : Consumer<Drawable> {
            @Throws(Exception::class)
            override fun accept(drawable: Drawable) {
                val view: View? = tabViews[mIndex]
                if (view != null) {
                    if (view is TextView) {
                        view.setCompoundDrawables(null, drawable, null, null)
                        view.setTextColor(Color.WHITE)
                    } else {
                        // The landscape label is used only on a tablet or large screen held in
                        // landscape; this is the same rule as elsewhere, written as nested ifs.
                        val tv =
                                if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                                    if (context.isLandscape()) {
                                        view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                                    } else view.findViewById<TextView>(R.id.maintab_p2_tv)
                                } else view.findViewById<TextView>(R.id.maintab_p2_tv)
                        tv.setCompoundDrawables(null, drawable, null, null)
                        tv.setTextColor(Color.WHITE)
                    }
                    // The tag is what isTabSelected, getSelectedTabIndex and the orientation
                    // set-ups read to find the selected tab.
                    view.tag = true
                }

                tabLineViews[mIndex]?.visibility = View.VISIBLE
            }
        }

        private inner class TabIconErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                // Ignore failures
            }
        }

    }
}
