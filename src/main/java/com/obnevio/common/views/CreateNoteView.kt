/*
 * A floating create-note control: an arrow button opens a MainMenu of note types over a dimming
 * mask, with a direct text-note button and a shortcut-tips bar. Each constructor inflates the
 * layout and runs setupViews, which wires every click. Menu taps arrive through the menu's
 * clickSubject and go to onMenuItemSelected. That method either passes them to an external item
 * listener or builds and starts a new-note intent. showMenu and hideMenu open and close the panel
 * and the mask together and swap the arrow and note buttons.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittleBar
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.main.view.ElasticInterpolator
import com.obnevio.main.view.MainMenu
import com.obnevio.utils.QuickNoteButtons
import com.obnevio.utils.ViewAnimationHelper
import com.evernote.database.dao.DimensionUtil as DimensionUtils
import io.reactivex.disposables.Disposable
import ocr.OcrManager
import org.jetbrains.anko.AnkoLogger
import app.prefs.SharedString

class CreateNoteView : RelativeLayout, AnkoLogger, View.OnClickListener, View.OnLongClickListener {
    /**
     * Assigned in setupViews and dereferenced there with !!, so the inflated layout must contain
     * qbcl_container.
     */
    private var qbclContainer: RelativeLayout? = null
    /**
     * When set, menu selections go only here, and no note intent is built.
     */
    private var itemClickListener: SkittleBar.NoteItemClickListener? = null
    /**
     * Holds the subscription to the menu's clickSubject; setupViews disposes any previous value
     * before it subscribes.
     */
    private var disposable: Disposable? = null
    private var callback: NotebookGuidProvider? = null
    private var velviTraId = ""
    private var velviTraNotebookId = ""
    /**
     * First choice for the NOTEBOOK_GUID extra; empty means fall back to SharedString, then to the
     * callback.
     */
    private var notebookGuid = ""

    constructor(context: Context) : super(context) {
        // setupViews runs here, before any setter can run, so the menu buttons are always built
        // for an empty velviTraId.
        initInflate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initInflate()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initInflate()
    }

    /**
     * Read again each time a note intent is built, so it affects later notes even though the menu
     * buttons are not rebuilt.
     */
    fun setVelviTraId(id: String = "") {
        velviTraId = id
    }

    fun setVelviTraNotebookId(velviTraNotebookId: String) {
        this.velviTraNotebookId = velviTraNotebookId
    }

    fun setIsBusiness(isBusiness: Boolean) {

    }

    fun setCallback(callback: NotebookGuidProvider) {
        this.callback = callback
    }

    fun setNotebookGuid(notebookGuid: String) {
        this.notebookGuid = notebookGuid
    }

    private fun initInflate() {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        setupViews()
    }

    private fun setupViews() {
        // Buttons come from velviTraId at construction time; a later setVelviTraId does not rebuild
        // them.
        val datas = QuickNoteButtons.getButtonsForSpace(velviTraId)
        // the menu width follows the shorter side of the screen
        findViewById<MainMenu>(R.id.menu_view).setData(
            datas,
            context.resources.displayMetrics.let { minOf(it.widthPixels, it.heightPixels) } - DimensionUtils.dpToPx(context, 37)
        )
        // The view's width is the shorter screen side minus 30dp, while the menu data was sized
        // for that side minus 37dp. For example, on a 1080 px side where 30dp is 90 px and 37dp is
        // 111 px, the width is 990 and the data gets 969.
        findViewById<View>(R.id.menu_view).let {menu->
            val lp = menu.layoutParams
            lp.width = context.resources.displayMetrics.let { minOf(it.widthPixels, it.heightPixels) } - DimensionUtils.dpToPx(context, 30)
            menu.layoutParams = lp
        }

        disposable?.dispose()
        // Each emission is a pair of (menu item view, note type), which onMenuItemSelected takes
        // in the reverse order.
        disposable = findViewById<MainMenu>(R.id.menu_view).clickSubject.subscribe {
            it.let { pair ->
                onMenuItemSelected(pair.second, pair.first)
            }
        }

        findViewById<View>(R.id.bg_view_crate_note_mask).setOnClickListener {
            hideMenu()
        }

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnClickListener {
            showMenu()
        }
        // A long press on the arrow shows the tips bar through onLongClick.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnLongClickListener(this)

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).setOnClickListener {
            // Always a text note, and the only notebook extra here comes from SharedString;
            // notebookGuid and the callback are not consulted.
            val intent = QuickNoteButtons.prepareNewNoteIntent(context, Intent(), NoteType.TEXT, true, velviTraId, velviTraNotebookId)
            // A null intent starts nothing, but the menu still closes.
            if (intent != null) {
                if (!TextUtils.isEmpty(SharedString.get())) {
                    intent.putExtra("NOTEBOOK_GUID", SharedString.get())
                }

                AppComponents.accountManager().putAccountInIntent(intent, AppComponents.defaultAccount())
                ActivityUtil.startActivityWithTransition(context, intent, findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note))
            }
            hideMenu()
        }

        // quick new bob shortcut tips configuration
        qbclContainer = findViewById(R.id.qbcl_container)
        // All three tips-bar targets go to onClick, which tells them apart by view id.
        qbclContainer!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    fun setBackgroundAnimationHidden(hidden : Boolean) {
    }

    /**
     * False before setupViews assigns the bar, and while it is hidden or gone.
     */
    fun isQuickBarShown() = qbclContainer?.visibility == View.VISIBLE

    fun hideQuickBar() {
        if (qbclContainer != null) {
            fadeOutViews(qbclContainer!!)
        }
    }

    /**
     * The panel's visibility is the only record of whether the menu is open.
     */
    fun isMenuShown() = findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility == View.VISIBLE

    fun showMenu() {
        // The panel is made visible before the animation starts so that the slide-in plays on a
        // shown view. fillAfter keeps the last frame after the 300 ms run.
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.VISIBLE
        val fadeInLeft: Animation = ViewAnimationHelper.loadAnimation(context, R.anim.slide_in_bottom_maintab).apply {
            fillAfter = true
            duration = 300L
            interpolator = ElasticInterpolator(1f)
        }
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent)
            .startAnimation(fadeInLeft)
        ViewAnimationHelper.refresh(findViewById<LinearLayout>(R.id.bg_view_crate_note_parent))

        // The mask fades in only if it was GONE, so a repeated showMenu does not restart its
        // animation.
        fadeInViews(findViewById(R.id.bg_view_crate_note_mask))
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.GONE

        // Each opening shows the menu list from its top.
        findViewById<MainMenu>(R.id.menu_view).scrollToTop()
    }

    fun hideMenu() {
        // The panel is set GONE first and then given the slide-out animation.
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab))

        fadeOutViews(findViewById(R.id.bg_view_crate_note_mask))
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.VISIBLE
    }

    /**
     * Acts only on views that are GONE; INVISIBLE or VISIBLE views are left alone. The animation
     * starts before the visibility change, and refresh runs after it.
     */
    private fun fadeInViews(vararg views: View) {
        for (view in views) {
            if (view.visibility == View.GONE) {
                view.startAnimation(ViewAnimationHelper.loadAnimation(context, R.anim.fade_in_maintab))
                view.visibility = View.VISIBLE
                ViewAnimationHelper.refresh(view)
            }
        }
    }


    /**
     * Acts only on views that are VISIBLE: each fades out and becomes GONE, and other views are
     * skipped.
     */
    private fun fadeOutViews(vararg views: View) {
        for (view in views) {
            if (view.visibility == View.VISIBLE) {
                view.startAnimation(ViewAnimationHelper.loadAnimation(context, R.anim.fade_out_maintab))
                view.visibility = View.GONE
                ViewAnimationHelper.refresh(view)
            }
        }
    }

    /**
     * An external listener takes over fully: it gets the view and type, the menu hides, and
     * nothing else runs.
     */
    fun onMenuItemSelected(noteType: NoteType, menuItem: View) {
        if (itemClickListener != null) {
            itemClickListener?.onItemClick(menuItem, noteType)
            hideMenu()
            return
        }

        if (noteType == NoteType.OCR) {
            // doc scanner shortcut: start the scanner with empty params
            val ocrManager = OcrManager.getInstance()
            // walk up the context wrappers to the hosting activity
            var ctx: Context = context
            var activity: Activity? = null
            // Stops at the first Activity in the wrapper chain. If a context that is not a wrapper
            // comes first, activity stays null.
            while (ctx is ContextWrapper) {
                if (ctx is Activity) {
                    activity = ctx
                    break
                }
                ctx = ctx.baseContext
            }
            ocrManager.startOcrWithSource(activity, "", "")
        } else {
            // Notebook order: notebookGuid, then SharedString, then the callback. For example, an
            // empty notebookGuid and a non-empty SharedString put SharedString in NOTEBOOK_GUID
            // without asking the callback; if all three are empty, no extra is added.
            val intent = QuickNoteButtons.prepareNewNoteIntent(context, Intent(), noteType, true, velviTraId, velviTraNotebookId)
            if (intent != null) {
                // handle new note notebook setting
                if (!TextUtils.isEmpty(notebookGuid)) {
                    intent.putExtra("NOTEBOOK_GUID", notebookGuid)
                } else if (!TextUtils.isEmpty(SharedString.get())) {
                    intent.putExtra("NOTEBOOK_GUID", SharedString.get())
                } else if (callback != null && !TextUtils.isEmpty(callback?.getNotebookGuid())) {
                    intent.putExtra("NOTEBOOK_GUID", callback?.getNotebookGuid())
                }
                AppComponents.accountManager().putAccountInIntent(intent, AppComponents.defaultAccount())
                ActivityUtil.startActivityWithTransition(context, intent, menuItem)
            }
        }
        // Runs on every non-listener path, including OCR and a null intent.
        hideMenu()
    }

    override fun onClick(v: View?) {
        // Customize hides the bar and then opens QuickNoteConfigActivity. Not now, or a tap on the
        // bar itself, only hides it, and other ids do nothing.
        when (v?.id) {
            R.id.qbcl_customize -> {
                hideQuickBar()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> hideQuickBar()
            R.id.qbcl_container -> hideQuickBar()
            else -> {
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.ic_view_crate_note_arrow_menu -> {
                qbclContainer?.let {
                    fadeInViews(it)
                }
            }
        }
        // Returning true consumes every long press, so no click follows it, even for ids that do
        // nothing here.
        return true
    }

    /**
     * Asked last, only when notebookGuid and SharedString are both empty; a null or empty answer
     * adds no extra.
     */
    interface NotebookGuidProvider {
        fun getNotebookGuid(): String?
    }

    fun setItemClickListener(listener: SkittleBar.NoteItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * Replaces the stored subscription without disposing the current one.
     */
    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }
}
