/*
 * Attaches a create-note bar to an activity's container, sends item taps either to an outside
 * listener or to new-note intents it builds itself, and slides the bar up and down with view
 * animations. attachTo must run first, because it stores the activity and container that the
 * click, preference and enable-state handlers reuse later. It builds a locked placeholder or a
 * CreateNoteView, depending on isEnabled. A change to the enabled state, or to the quick-note
 * configuration preference, removes the config view and runs attachTo again. The companion object
 * computes the slide offsets and the interpolator from resources once, and builds the intent for
 * each note type.
 */
package com.evernote.ui.skittles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.animation.TimeInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.help.TutorialCards
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.ui.behaviors.FloatingActionButtonBehavior
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.cooperation.CooperationSpaceNotesActivity
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.common.views.CreateNoteView
import com.obnevio.evertask.R
import com.obnevio.utils.QuickNoteButtons
import logging.Logger2
import ocr.OcrManager
import interpolators.CubicBezierInterpolator
import snote.SNoteConstants

open class SkittlesController : SkittleBar, SkittleBar.NoteItemClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    private val mHandler = Handler(Looper.getMainLooper())
    protected var activity: Activity? = null
    private var container: ViewGroup? = null
    private var listener: SkittleBar.NoteItemClickListener? = null
    /**
     * Saved and restored through the bundle; cleared when a hidden tip is reported or when a tap
     * is handled without a listener.
     */
    private var showTip: Boolean = false
    private var business = false

    /**
     * Returns the arrow menu id while the create-note view's background parent is visible, and
     * skittle_0 otherwise, including before attachTo and when only the locked view exists.
     */
    @get:IdRes
    override val anchorId: Int
        get() {
            val noteView = createNoteView
            if (noteView != null) {
                val v = noteView.findViewById<LinearLayout>(R.id.bg_view_crate_note_parent)
                if (v.visibility == View.VISIBLE) {
                    return R.id.ic_view_crate_note_arrow_menu
                }
            }
            return R.id.skittle_0
        }

    /**
     * Starts true; only expand sets it false, and only when that call actually opened the menu.
     */
    var isCollapsed = true
        private set
    /**
     * Decides which view attachTo builds and which view the slide methods animate; change it
     * through setEnabledState so the bar is rebuilt.
     */
    private var isEnabled = true
    /**
     * Holds the last requested target, one of the STATE_ constants; animateSlide ignores a request
     * whose target equals it, so repeated calls do not restart an animation.
     */
    private var slideState = STATE_SHOWING
    /**
     * Filled by attachTo from spaceId when the activity is one of the two cooperation activities,
     * then passed into new-note intents and OCR.
     */
    private var velviTraId: String? = null
    /**
     * Set only by attachTo's disabled branch; createNoteView is set only by its enabled branch.
     */
    private var lockedView: View? = null
    private var createNoteView: CreateNoteView? = null
    override fun setVisibility(visibility: Int) {
    }

    override fun show() {
    }

    /**
     * The enabled flag picks the target: the create-note view when enabled, the locked view when
     * disabled. Translation 0 returns the view to its resting place. If the matching view is null,
     * for example before attachTo, only a warning is logged.
     */
    override fun slideIn() {
        if (isEnabled && createNoteView != null) {
            animateSlide(createNoteView!!, createNoteView!!, 0f, STATE_SHOWING, 300)
        } else if (!isEnabled && lockedView != null) {
            animateSlide(lockedView!!, null, 0f, STATE_SHOWING, 300)
        } else {
            LOGGER.warn("slideIn - else branch reached; this should not happen", null)
        }
    }

    /**
     * Also animates to translation 0, but it records a different state from slideIn, so it is not
     * skipped right after a slideIn.
     */
    override fun slideDown() {
        if (isEnabled && createNoteView != null) {
            animateSlide(createNoteView!!, createNoteView!!, 0f, STATE_MOVING_DOWN, 300)
        } else if (!isEnabled && lockedView != null) {
            animateSlide(lockedView!!, null, 0f, STATE_MOVING_DOWN, 300)
        } else {
            LOGGER.warn("slideDown - else branch reached; this should not happen", null)
        }
    }

    /**
     * Moves the view down by SLIDE_OUT_OFFSET, which is the FAB height plus its bottom margins
     * plus 40 pixels.
     */
    override fun slideOut() {
        if (isEnabled && createNoteView != null) {
            animateSlide(createNoteView!!, createNoteView!!, SLIDE_OUT_OFFSET, STATE_DISMISSING, 300)
        } else if (!isEnabled && lockedView != null) {
            animateSlide(lockedView!!, null, SLIDE_OUT_OFFSET, STATE_DISMISSING, 300)
        } else {
            LOGGER.warn("slideOut - else branch reached; this should not happen", null)
        }
    }

    /**
     * Moves the view up by a fixed 100 pixels.
     */
    override fun slideUp() {
        if (isEnabled && createNoteView != null) {
            animateSlide(createNoteView!!, createNoteView!!, -100f, STATE_MOVING_UP, 300)
        } else if (!isEnabled && lockedView != null) {
            animateSlide(lockedView!!, null, -100f, STATE_MOVING_UP, 300)
        } else {
            LOGGER.warn("slideUp - else branch reached; this should not happen", null)
        }
    }

    override fun hide() {
    }

    override val isShowing: Boolean
        get() = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override val isOpen: Boolean
        get() = false

    /**
     * Ignored while disabled. Only a false value changes state; passing true leaves showTip as it
     * was.
     */
    override fun updateTip(tipVisible: Boolean, animated: Boolean) {
        if (!isEnabled) {
            return
        }
        if (!tipVisible) {
            showTip = false
        }
    }

    override fun setTooltipVisible(visible: Boolean) {}

    /** Opens the create-note menu of the attached view when the bar is enabled. */
    override fun expand(animate: Boolean) {
        val view = createNoteView ?: return
        if (isEnabled && !view.isMenuShown()) {
            view.showMenu()
            // Only a call that really opened the menu marks the bar expanded.
            isCollapsed = false
        }
    }
    override fun setListener(listener: SkittleBar.NoteItemClickListener): SkittleBar {
        this.listener = listener
        return this
    }

    /**
     * OCR always goes to startOcr, whether or not a listener is set. Other types go to the
     * listener if there is one; otherwise an intent is built and started here. Does nothing before
     * attachTo has stored an activity.
     */
    override fun onItemClick(v: View, type: NoteType) {
        LOGGER.debug("onItemClick() called", null)
        if (activity == null) {
            return
        }
        // Records the tutorial feature as used before any dispatch happens.
        TutorialCards.updateFeatureUsed(activity!!, TutorialCards.TutorialFeature.NEW_NOTE_FROM_PLUS, true)
        if (listener != null) {
            LOGGER.debug("onItemClick() :: call overridden, calling listener", null)
            if (type == NoteType.OCR) {
                startOcr()
            } else {
                listener!!.onItemClick(v, type)
            }
        } else {
            if (type == NoteType.OCR) {
                startOcr()
            } else {
                // Tracking is on, and the business flag decides whether the default business
                // notebook guid is added.
                val newNote = buildNewNoteIntent(activity!!, Intent(), type, true, business, velviTraId, null)
                val context = v.context
                // The account extra is resolved from the tapped view and its context.
                AppComponents.accountManager().addAccountExtraToIntent(newNote, ViewUtils.resolveAccount(v, context))
                ActivityUtil.startActivityWithTransition(activity, newNote, v)
            }
            // Cleared only on the path without a listener.
            showTip = false
        }
    }

    /**
     * Stores the activity and container, then builds the view that matches the current enabled
     * state. Calling it again adds a new view without removing the previous create-note or locked
     * view.
     */
    fun attachTo(activity: Activity, container: ViewGroup): SkittleBar {
        this.activity = activity
        this.container = container
        var isLocked = false
        val mInflater = activity.layoutInflater
        // The disabled branch inflates the locked layout straight into the container and takes
        // skittle_0 from it. It then returns early, so no preference listener is registered and
        // velviTraId is not refreshed.
        if (!isEnabled) {
            mInflater.inflate(R.layout.skittles_locked, container)
            lockedView = container.findViewById(R.id.skittle_0)
            (lockedView as View).setOnClickListener(LockedClickListener())
            isLocked = true
        } else {
            createNoteView = CreateNoteView(activity)
        }
        if (isLocked) {
            return this
        }
        if (this.activity is CooperationSpaceNotesActivity) {
            velviTraId = (this.activity as CooperationSpaceNotesActivity).spaceId
        }
        if (this.activity is CooperationSpaceDetailActivity) {
            velviTraId = (this.activity as CooperationSpaceDetailActivity).spaceId
        }
        createNoteView!!.setItemClickListener(this)
        container.addView(createNoteView)
        // Registration lets onSharedPreferenceChanged rebuild the bar when the quick-note
        // configuration changes; onDestroy undoes it.
        val prefs = AppPreferences2.getAppPreferences(this.activity)
        prefs.registerOnSharedPreferenceChangeListener(this)
        // The cast assumes the view, now a child of a CoordinatorLayout, carries CoordinatorLayout
        // params; the behavior makes it react like a floating action button.
        if (container is CoordinatorLayout) {
            (createNoteView!!.layoutParams as CoordinatorLayout.LayoutParams).apply {
                behavior = FloatingActionButtonBehavior()
            }
        }
        return this
    }

    /**
     * Stores the flag for later intents and forwards it to the view if one exists.
     */
    override fun setBusiness(isBusiness: Boolean) {
        business = isBusiness
        if (createNoteView != null) {
            createNoteView!!.setIsBusiness(isBusiness)
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
    }

    /**
     * These keys must match the ones restoreState reads.
     */
    override fun saveState(bundle: Bundle) {
        bundle.putBoolean("SI_SKITTLES_SHOW_TIP", showTip)
        bundle.putBoolean("SI_SKITTLES_COLLAPSED", isCollapsed)
    }

    override fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            showTip = bundle.getBoolean("SI_SKITTLES_SHOW_TIP", false)
            // A missing key keeps the current collapsed value; a missing tip key means false.
            isCollapsed = bundle.getBoolean("SI_SKITTLES_COLLAPSED", isCollapsed)
        }
    }

    override fun onDestroy() {
        // Unregisters through the application context, against the same preferences that attachTo
        // registered with.
        val prefs = AppPreferences2.getAppPreferences(Evernote.getAppContext())
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    //for dynamic changes to quick note.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only this key triggers a rebuild. activity is non-null here because attachTo sets it
        // together with container.
        if ("QUICK_NOTE_BUTTON_CONFIGURATION_V3" == key) {
            if (container != null) {
                removeConfigView()
                attachTo(activity!!, container!!)
            }
        }
    }

    /**
     * Clears any earlier result callback, passes velviTraId as source info, launches the camera
     * and tracks the OCR click.
     */
    private fun startOcr() {
        OcrManager.getInstance().setResultCallback(null)
        OcrManager.getInstance().setSourceInfo(velviTraId, null)
        OcrManager.getInstance().launchCamera(activity, null, false)
        Tracker.trackEvent("new_note", "click_ocr_btn", "skittle", null)
    }

    fun collapse() {
        // isCollapsed becomes true even when there is no create-note view to hide.
        createNoteView?.hideMenu()
        isCollapsed = true
    }

    /**
     * Attached only to the locked view; each tap shows the default-notebook message as a long
     * toast.
     */
    private class LockedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                ToastUtils.showMessageWithGravity(R.string.default_notebook_msg, Toast.LENGTH_LONG, 0)
            }
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        setEnabledState(isEnabled, true)
    }

    fun getCreateNoteView(): CreateNoteView? = createNoteView

    /**
     * Does nothing when the state is unchanged. With notify false only the flag changes, and the
     * view is rebuilt at the next attachTo.
     */
    fun setEnabledState(newState: Boolean, notify: Boolean) {
        if (this.isEnabled != newState) {
            this.isEnabled = newState
            if (notify && container != null) {
                removeConfigView()
                attachTo(activity!!, container!!)
            }
        }
    }

    fun removeConfigView() {
        // Removes only the child with the quick_note_config id, and only once a container is
        // known.
        val parent = container ?: return
        val v = parent.findViewById<View>(R.id.quick_note_config)
        parent.removeView(v)
    }

    private fun animateSlide(
        view: View,
        notifyView: CreateNoteView?,
        movePx: Float,
        toState: Int,
        duration: Long,
    ) {
        // Returning here leaves any running animation untouched.
        if (slideState == toState) {
            LOGGER.warn("slide - mSlideState is already equal to slideState = " + toState, null)
            return
        }
        // The state is recorded before the animation starts, so a repeat request made
        // mid-animation is ignored.
        slideState = toState
        // Cancelling first makes the new translation start from wherever the view currently is.
        view.animate().cancel()
        view.animate().translationY(movePx).setDuration(duration).setInterpolator(interpolator)
            .setListener(SlideListener(this, view, notifyView))
    }

    companion object {
        protected val LOGGER = Logger2.forClass(SkittlesController::class.java)
        private val itemLimit: Int
        private const val STATE_SHOWING = 1
        private const val STATE_DISMISSING = 2
        private const val STATE_MOVING_UP = 3
        private const val STATE_MOVING_DOWN = 4
        private val bottomOffset: Float
        private val SLIDE_OUT_OFFSET: Float
        /**
         * Set once in init and shared by every controller.
         */
        private var interpolator: TimeInterpolator? = null

        /**
         * Same as buildNewNoteIntent, but without space or space-notebook ids.
         */
        @JvmStatic
        fun newNoteIntent(
            context: Context, i: Intent, type: NoteType,
            tracking: Boolean, addLinkedNotebookGuid: Boolean,
        ): Intent? {
            return buildNewNoteIntent(context, i, type, tracking, addLinkedNotebookGuid, null, null)
        }

        /**
         * Fills the passed intent in place and returns it. Types not listed, such as OCR, return
         * null before any extra is added. Example: CAMERA sets NOTE_TYPE 1, ACTION_CAUSE 2 and
         * NewNoteActivity, and with tracking on it logs the event new_note, quick_camera, skittle.
         */
        @JvmStatic
        fun buildNewNoteIntent(
            context: Context, i: Intent, type: NoteType,
            tracking: Boolean, addLinkedNotebookGuid: Boolean,
            velviTraId: String?, velviTraNotebookId: String?,
        ): Intent? {
            val action: String
            when (type) {
                NoteType.TEXT -> {
                    action = "new_note"
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.HANDWRITING -> {
                    action = "quick_handwriting"
                    i.action = "com.obnevio.action.NEW_HANDWRITING"
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.CAMERA -> {
                    action = "quick_camera"
                    i.putExtra("NOTE_TYPE", 1)
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.LIBRARY -> {
                    action = "quick_library"
                    i.putExtra("NOTE_TYPE", 14)
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.AUDIO -> {
                    action = "quick_audio"
                    i.putExtra("NOTE_TYPE", 2)
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.ATTACHMENT -> {
                    action = "quick_attach"
                    i.putExtra("NOTE_TYPE", 7)
                    i.setClass(context, NewNoteActivity::class.java)
                }
                NoteType.REMINDER -> {
                    action = "quick_reminder"
                    i.setClass(context, ReminderDialogActivity::class.java)
                }
                NoteType.SUPER_NOTE -> {
                    action = "new_note"
                    i.apply {
                        putExtra("SOURCE", SNoteConstants.SOURCE_SKITTLE)
                        setAction("com.obnevio.action.SUPER_NOTE")
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                else -> return null
            }
            i.putExtra("ACTION_CAUSE", 2)
            // An existing guid on the intent is kept; only a missing one is filled from the
            // default account.
            if (addLinkedNotebookGuid && !i.hasExtra("LINKED_NOTEBOOK_GUID")) {
                val account = AppComponents.accountManager().defaultAccount
                val info = account.info()
                i.putExtra("LINKED_NOTEBOOK_GUID", info.getDefaultBusinessNotebook())
            }
            // Null or empty ids are left out of the intent.
            if (!NullSafeStrings.isEmptyText(velviTraId)) {
                i.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
            }
            if (!NullSafeStrings.isEmptyText(velviTraNotebookId)) {
                i.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
            }
            if (tracking) {
                Tracker.trackEvent("new_note", action, "skittle", null)
            }
            return i
        }

        @JvmStatic
        fun getItemLimit(): Int {
            return itemLimit
        }

        /**
         * Runs once, when the class loads, with application resources, so the offsets stay fixed
         * for the process and do not follow later configuration changes. Example: a FAB height of
         * 56, a bottom margin of 16 and a safe margin of 0 pixels give bottomOffset 72 and
         * SLIDE_OUT_OFFSET 112.
         */
        init {
            val res = Evernote.getAppContext().resources
            val configuration = res.configuration
            val fabHeight = res.getDimension(R.dimen.material_note_fab_height)
            val fabMarginBottom = res.getDimension(R.dimen.material_note_fab_margin_bottom)
            val safeMarginBottom = res.getDimension(R.dimen.material_shared_margin_bottom)
            val marginTop = res.getDimension(R.dimen.material_shared_margin_top)
            val skittlesHeight = res.getDimension(R.dimen.material_note_skittles_height)
            val skittleHeight = res.getDimension(R.dimen.standard_toolbar_height)
            val screenHeight = configuration.screenHeightDp
            itemLimit = 10
            bottomOffset = fabHeight + fabMarginBottom + safeMarginBottom
            SLIDE_OUT_OFFSET = bottomOffset + 40f
            interpolator = CubicBezierInterpolator(0.51f, 0.09f, 0.5f, 0.88f)
        }

        /**
         * Maps the type's position in the configured quick-note button list to skittle_0 through
         * skittle_7. Example: a type third in the list has index 2 and gets skittle_2. A position
         * of 8 or more, or a type not in the list, gives -1.
         */
        @JvmStatic
        fun getSkittleId(type: NoteType): Int {
            for ((skittleIdx, idx) in QuickNoteButtons.getButtons().withIndex()) {
                if (idx == type) {
                    return when (skittleIdx) {
                        0 -> R.id.skittle_0
                        1 -> R.id.skittle_1
                        2 -> R.id.skittle_2
                        3 -> R.id.skittle_3
                        4 -> R.id.skittle_4
                        5 -> R.id.skittle_5
                        6 -> R.id.skittle_6
                        7 -> R.id.skittle_7
                        else -> -1
                    }
                }
            }
            return -1
        }
    }
}
