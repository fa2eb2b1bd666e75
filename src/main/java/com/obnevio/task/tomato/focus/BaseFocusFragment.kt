/*
 * Base screen for a focus timer: onCreate copies timer settings from getTomatoConfig, and the
 * fragment then holds the current TomatoState and the related task. Subclasses hand in their views
 * through the setters; onViewCreated sets the title text and attaches click listeners only to
 * views already set, skipping any still null. A task chosen in the picker comes back through
 * taskPickerLauncher, which updates the title, posts the task or the "taskIsNull" marker on RxBus
 * and refreshes the activity-scoped view model. postTomatoState broadcasts state changes as
 * TomatoStateEvent, separately from the local field.
 */
package com.obnevio.task.tomato.focus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import com.obnevio.rxbus.RxBus
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.TomatoCurrentSP
import com.obnevio.task.tomato.getTomatoConfig
import org.jetbrains.anko.AnkoLogger
import tomatostate.TomatoState
import tomatostate.TomatoStateEvent

open class BaseFocusFragment: EvernoteFragment(), AnkoLogger {
    /**
     * Scoped to the host activity, so every fragment in that activity shares this view model
     * instance.
     */
    val viewModel: TomatoClockViewModel by activityViewModels()
    companion object {
        private val fragmentName: String = BaseFocusFragment::class.java.name
        // These extensions give code outside the class access to the protected finishActivity and
        // the private picker launcher.
        @JvmStatic
        fun BaseFocusFragment.finishHost() {
            finishActivity()
        }

        @JvmStatic
        fun BaseFocusFragment.getTaskPickerLauncher(): ActivityResultLauncher<Intent> {
            return this.taskPickerLauncher
        }
    }

    override fun getFragmentName(): String {
        return BaseFocusFragment.fragmentName
    }
    /**
     * These defaults stay whenever the matching config value is 0, as onCreate shows.
     */
    var focusDuration = 0
        private set
    var restDuration = 5 * 60
        private set
    var autoStartNext = false
        private set

    var autoRest = false
        private set

    var autoPomodoroCount = 4
        private set

    var relatedTask: Task? = null
    private var containerLayout: ConstraintLayout? = null

    // Receives the task chosen in the picker and broadcasts the new selection
    private val taskPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Any other result code, such as a cancel, leaves the current task and title
            // unchanged.
            if (it?.resultCode == Activity.RESULT_OK) {
                val extra = it.data?.getSerializableExtra("selected_task_extra")
                // A missing or non-Task extra clears the related task instead of keeping the old
                // one.
                if (extra != null && extra is Task) {
                    this@BaseFocusFragment.assignRelatedTask(extra)
                    this@BaseFocusFragment.getFocusTitleView()?.text = extra.title ?: getString(R.string.tomato_focus_text)
                    Tracker.trackEvent("tomato_task", "related_task_finish", "", null)
                } else {
                    this@BaseFocusFragment.assignRelatedTask(null)
                    this@BaseFocusFragment.getFocusTitleView()?.text = getString(R.string.tomato_focus_text)
                }
                // Subscribers get either the Task or the string "taskIsNull", never a null
                // payload.
                RxBus.getInstance().post(this@BaseFocusFragment.relatedTask ?: "taskIsNull")
                viewModel.refreshSelectedTask(this@BaseFocusFragment.relatedTask)
            }
        }


    private var actionView: View? = null
    private var focusTitleView: TextView? = null
    var tomatoState: TomatoState = TomatoState.TOMATO_READY

    /**
     * Computed once on first access, without locking.
     */
    protected val screenWidth by lazy(LazyThreadSafetyMode.NONE) {
        DisplayUtils.getDisplayMetrics().widthPixels
    }

    protected val dpSize40 by lazy(LazyThreadSafetyMode.NONE) {
        DisplayUtils.dpToPxInt(40f)
    }
    val dpSize48: Float by lazy(LazyThreadSafetyMode.NONE) {
        DisplayUtils.dpToPx(48).toFloat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = getTomatoConfig()
        this.autoPomodoroCount = config.autoPomodoroCount
        this.autoStartNext = config.autoStartNext
        this.autoRest = config.autoRest
        // Zero means unset: a config restDuration of 0 keeps 300, while 600 replaces it;
        // focusDuration starts at 0, so an unset value leaves it 0.
        this.focusDuration = if (config.focusDuration == 0) this.focusDuration else config.focusDuration
        this.restDuration = if (config.restDuration == 0) this.restDuration else config.restDuration
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The insets listener goes on the root view itself.
        this.view?.let { ViewCompat.setOnApplyWindowInsetsListener(it, StatusBarInsetsListener) }
        focusTitleView?.text = relatedTask?.title?: getString(R.string.tomato_focus_text)
        RxBus.getInstance().post(relatedTask ?: "taskIsNull")
        // Both listeners receive this fragment, so they can read its state and reach the launcher.
        actionView?.setOnClickListener(FocusClickListener(this@BaseFocusFragment))
        containerLayout?.setOnClickListener(RelatedTaskClickListener(this@BaseFocusFragment))
    }

    /**
     * Runs after super.onDestroyView, letting subclasses drop their view references.
     */
    open fun releaseViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Only broadcasts; it does not touch the tomatoState field.
     */
    fun postTomatoState(state: TomatoState) {
        RxBus.getInstance().post(TomatoStateEvent().also { it.state = state })
    }


    /**
     * Milliseconds already run on the clock, from the saved session: measured from the start while
     * running, frozen while paused, and the paused amount plus the time since continuing.
     */
    fun getClockTime(state: TomatoState, sp: TomatoCurrentSP): Long {
        return when (state) {
            TomatoState.TOMATO_START, TomatoState.TOMATO_REST_ING -> System.currentTimeMillis() - sp.tomatoStartTime
            TomatoState.TOMATO_PAUSE -> sp.tomatoPauseCurrentTime
            // For example, 60000 ms saved at pause plus a continue 5000 ms ago gives 65000.
            TomatoState.TOMATO_CONTINUE -> sp.tomatoPauseCurrentTime + System.currentTimeMillis() - sp.tomatoContinueTime
            else -> 0L
        }
    }

    /**
     * Stores the state locally without posting it; call postTomatoState to notify subscribers.
     */
    fun updateTomatoState(state: TomatoState) {
        this.tomatoState = state
    }

    fun assignRelatedTask(task: Task?) {
        this.relatedTask = task
    }

    fun setContainerLayout(layout: ConstraintLayout?) {
        this.containerLayout = layout
    }
    fun setActionView(view: View?) {
        this.actionView = view
    }

    fun setFocusTitleView(view: TextView?) {
        this.focusTitleView = view
    }

    fun getFocusTitleView(): TextView? {
        return this.focusTitleView
    }
}
