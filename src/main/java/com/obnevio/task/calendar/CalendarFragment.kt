/*
 * Hosts the calendar screen: a header with today, view-type and date-picker buttons, a slide-down
 * switcher for the list, month, week and day views, and a container that shows one child fragment
 * at a time, chosen from the view model's display mode. Clicks only write state into the shared
 * CalendarViewModel, and the LiveData observers set up in onViewCreated turn that state into the
 * header text, selected buttons, visible child and upgrade mask. The add button opens
 * FloatingMenuActivity, whose result either asks the view model to start a schedule or opens task
 * input. A schedule request then comes back through createScheduleState, which launches the event
 * detail screen. The three result launchers are fields, so they are registered while the fragment
 * is constructed, before it is created, which the Activity Result API requires.
 */
package com.obnevio.task.calendar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.format.DateUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.abtest.AbTestId
import app.abtest.AbTestPlan
import app.picker.DatePickerPopup
import app.auth.ServiceLevel
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.SmartListType
import com.evernote.task.ui.activity.TaskInputActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AppComponents
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.CalendarViewType
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.fragment.DayOrWeekFragment
import com.obnevio.task.calendar.helper.CalendarUtils
import com.obnevio.task.calendar.month.MonthFragment
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import kotlinx.android.synthetic.main.fragment_calendar.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Relies on BaseFragment for account, setCurrentChildFragment and getCurrentChildFragment, and
 * overrides its showChildFragment to switch children.
 */
class CalendarFragment : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Scoped to the host activity, so the child calendar fragments created with activityViewModels
     * in the same activity get the same instance and the same display mode and current time.
     */
    private val viewModel by activityViewModels<CalendarViewModel>()
    /**
     * Points at whichever upgrade mask (plan A or plan B) showUpgradeMask last showed, so
     * hideUpgradeMask and the switcher animation act on that view; it stays null until a mask has
     * been shown once.
     */
    internal var upgradeMaskView: View? = null

    private val taskInputLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {

        }
    }

    /**
     * Runs when the event detail screen returns. Success is tracked only for newly created
     * schedules, but syncing is reset and the pending schedule cleared for every result code,
     * including a cancelled screen.
     */
    private val scheduleResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && viewModel.isCreate()) {
            // The label is "click_timeline" when the schedule came from a long press, and a single
            // space otherwise.
            Tracker.trackEvent(trackerScreen, "create_schedule_success", if (viewModel.isLongPress()) "click_timeline" else " ", null)
        }
        // If this changes syncing to false, the syncing observer in onViewCreated calls
        // onAccountSwitched on the active child.
        viewModel.setSyncing(false)
        viewModel.clearSchedule()
    }

    /**
     * Create schedule or task when FAB button in calendar is clicked
     */
    private val floatingMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0 and null data gives null, and both fall to the else branch,
            // so nothing is created.
            val resultMenu = it.data?.getIntExtra("RESULT_MENU_ITEM", 0)
            when (resultMenu) {
                1 -> {
                    val startTime: Long
                    // In list view the start time is the next whole hour, counted from now when
                    // the viewed time is in the same week as now, and from the viewed time
                    // otherwise.
                    if (displayModeState.value == CalendarViewType.LIST) {
                        startTime = if (CalendarUtils.isSameWeek(System.currentTimeMillis(), viewModel.getCurrentTime())) {
                            CalendarUtils.getNextHourStart(0L)
                        } else {
                            CalendarUtils.getNextHourStart(viewModel.getCurrentTime())
                        }
                    } else {
                        // In the other views the date comes from the viewed time, if one is set,
                        // but the hour comes from the clock. For example, at 14:37 while viewing
                        // another day, the start becomes 15:00 on that day.
                        val tempTime = viewModel.getCurrentTime()
                        val now = Calendar.getInstance()
                        val currentHour = now.get(Calendar.HOUR_OF_DAY)

                        if (tempTime > 0) {
                            now.timeInMillis = tempTime
                        }
                        // At 23:xx this sets hour 24, and the default lenient Calendar rolls it to
                        // 00:00 of the following day.
                        now.set(Calendar.HOUR_OF_DAY, currentHour + 1)
                        now[Calendar.MINUTE] = 0
                        now[Calendar.SECOND] = 0
                        now[Calendar.MILLISECOND] = 0
                        startTime = now.timeInMillis
                    }
                    // The new schedule always spans exactly one hour from the computed start.
                    viewModel.startCreateSchedule(startTime, startTime + DateUtils.HOUR_IN_MILLIS)
                }
                2 -> {
                    // The task is pre-filled with the viewed time and the TODAY smart list's guid
                    // and localized title.
                    val intent = TaskInputActivity.newIntent(context, viewModel.getCurrentTime(), SmartListType.TODAY.guid, getString(SmartListType.TODAY.title), "", 0)
                    taskInputLauncher.launch(intent)
                    Tracker.trackEvent(trackerScreen, "create_task", " ", null)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }


    /**
     * These getters read the view model on every access and never cache a value, so they always
     * reflect the latest mode and view name.
     */
    private val displayModeState get() = viewModel.currentDisplayMode
    private val displayMode get() = viewModel.getDisplayMode()
    internal val trackerScreen get() = viewModel.getCalendarViewName()

    /**
     * Each child is created lazily, once per CalendarFragment, and reused across mode switches.
     * Only its arguments differ: the number of days for DayOrWeekFragment and view_type for
     * MonthFragment.
     */
    private val weekFragment: DayOrWeekFragment by lazy {
        DayOrWeekFragment().apply {
            arguments = Bundle().apply { putInt("PARAM_NUM_OF_DAYS", 7) }
        }
    }

    private val dayFragment: DayOrWeekFragment by lazy {
        DayOrWeekFragment().apply {
            arguments = Bundle().apply { putInt("PARAM_NUM_OF_DAYS", 1) }
        }
    }

    private val monthFragment: MonthFragment by lazy {
        MonthFragment().apply {
            arguments = bundleOf("view_type" to CalendarViewType.MONTH.value)
        }
    }

    private val listFragment: MonthFragment by lazy {
        MonthFragment().apply {
            arguments = bundleOf("view_type" to CalendarViewType.LIST.value)
        }
    }

    /**
     * Maps the current display mode to its cached child. A null mode, before any value is set,
     * falls to the list view.
     */
    internal val activeFragment: EvernoteFragment
        get() = when (displayModeState.value) {
            CalendarViewType.LIST -> listFragment
            CalendarViewType.MONTH -> monthFragment
            CalendarViewType.WEEK -> weekFragment
            CalendarViewType.DAY -> dayFragment
            else -> listFragment
        }

    /**
     * Computed on first use and then fixed, and not synchronized, so it must only be read on the
     * main thread. Without a context it falls back to 140 scaled by the system display density.
     */
    internal val switcherHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.d_140)
                ?: 140f * android.content.res.Resources.getSystem().displayMetrics.density
    }

    // region *** Click Handler ***
    private val switchClickListener by lazy(LazyThreadSafetyMode.NONE) { View.OnClickListener { handleClick(it) } }

    /**
     * Ignores clicks that arrive after the fragment is detached, because every branch touches
     * views, the context or the activity.
     */
    private fun handleClick(v: View?) {
        if (v == null || !isAdded) {
            return
        }
        when (v.id) {
            R.id.header_switch_today -> {
                viewModel.setCurrentTime(System.currentTimeMillis());
                Tracker.trackEvent(trackerScreen, "date", "back_to_today", null);
            }
            R.id.header_switch_model -> {
                // A translationY of 0 means the switcher is fully shown, so this button toggles
                // it. Any other value, including part-way through a hide, starts the show
                // animation.
                if (view_type_switcher_container.translationY == 0f) {
                    hideViewTypeSwitcher()
                } else {
                    if (view_type_switcher_container.translationY == 0f) {
                        return
                    }
                    // Cancels any running switcher animation first so two animators never drive
                    // the same property, and starts from the current translation so a reversal
                    // mid-flight continues without a jump.
                    switcherAnimator?.cancel()
                    view_type_switcher_container.clearAnimation()
                    switcherAnimator = ObjectAnimator.ofFloat(view_type_switcher_container, "translationY", view_type_switcher_container.translationY, 0f).apply {
                        addUpdateListener(FragmentTranslationUpdateListener(this@CalendarFragment))
                        addListener(ViewTypeSwitcherAnimatorListener(this@CalendarFragment))
                        duration = 200
                    }.also { it.start() }
                    return
                }
            }
            R.id.header_switch_pick -> {
                // The picker opens at CalendarDateHelper.nowMillis() rather than the viewed time.
                // The model and today buttons are hidden while it is up, and the dismiss action is
                // handed ShowHeaderSwitchesAction.
                val datePicker = DatePickerPopup(requireContext(),
                        anchorView = header_switch_pick,
                        onConfirm = MonthChangeConfirmAction(this),
                        onDismissed = ShowHeaderSwitchesAction(this))

                header_switch_model.visibility = View.GONE
                header_switch_today.visibility = View.GONE
                datePicker.showAtTime(CalendarDateHelper.nowMillis())
                Tracker.trackEvent(trackerScreen, "date", "change_month", null)
            }
            // The buttons are updated at once for feedback, and the display-mode observer updates
            // them again when setDisplayMode takes effect. These events use the fixed "calendar"
            // category instead of trackerScreen.
            R.id.switch_btn_list -> {
                val model = CalendarViewType.LIST
                updateSwitchButtons(model)
                applyViewType(model)
                Tracker.trackEvent("calendar", "change_view", "click_view", null)
            }
            R.id.switch_btn_month -> {
                val model = CalendarViewType.MONTH
                updateSwitchButtons(model)
                applyViewType(model)
                Tracker.trackEvent("calendar", "change_view", "click_month", null)
            }
            R.id.switch_btn_week -> {
                val model = CalendarViewType.WEEK
                updateSwitchButtons(model)
                applyViewType(model)
                Tracker.trackEvent("calendar", "change_view", "click_week", null)
            }
            R.id.switch_btn_day -> {
                val model = CalendarViewType.DAY
                updateSwitchButtons(model)
                applyViewType(model)
                Tracker.trackEvent("calendar", "change_view", "click_day", null)
            }
            R.id.iv_add_task_or_event -> {
                v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                Tracker.trackEvent(trackerScreen, "click_create", " ", null)

                // The switcher is closed before the menu opens so it does not sit over the
                // calendar when the menu returns.
                hideViewTypeSwitcher()
                val rect = Rect()
                val anchor = iv_add_task_or_event
                // The button's visible bounds in window coordinates go to the menu as TARGET_RECT.
                // The button is also the shared element of the scene transition, under the
                // menu_item_event string name.
                anchor?.getGlobalVisibleRect(rect)
                val intent = Intent(context, FloatingMenuActivity::class.java)
                intent.putExtra("TARGET_RECT", rect)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this.requireActivity(), iv_add_task_or_event, requireContext().getString(R.string.menu_item_event))
                floatingMenuLauncher.launch(intent, options)
            }
            else -> {
            }
        }
    }
    // endregion

    private var switcherAnimator: Animator? = null

    /**
     * An early return skips the animation when the switcher is already at its hidden offset. The
     * test is an exact float match against -switcherHeight.
     */
    private fun hideViewTypeSwitcher() {
        //hide swtcher
        if (view_type_switcher_container.translationY == -switcherHeight) {
            return
        }
        switcherAnimator?.cancel()
        view_type_switcher_container.clearAnimation()
        switcherAnimator = ObjectAnimator.ofFloat(view_type_switcher_container, "translationY", view_type_switcher_container.translationY, -switcherHeight).apply {
            // Moves the content in step with the switcher. With switcherHeight 140, the animated
            // value runs from 0 to -140, so y runs from 140 to 0 and the child container and mask
            // slide up to the top.
            addUpdateListener { animation ->
                val y = animation.animatedValue as Float + switcherHeight

                // Current child fragment
                fragment_container.translationY = y
                upgradeMaskView?.translationY = y
            }
            // Android calls onAnimationEnd after onAnimationCancel as well. The flag keeps a
            // cancelled hide, for example one reversed by the show animation, from setting the
            // switcher to GONE.
            addListener(object : Animator.AnimatorListener {
                private var cancelled = false

                override fun onAnimationEnd(animator: Animator) {
                    if (cancelled) return
                    view_type_switcher_container.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {
                    cancelled = true
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            duration = 200
        }.also { it.start() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Starts an event sync each time the screen resumes, including on return from the detail and
     * task screens.
     */
    override fun onResume() {
        super.onResume()
        viewModel.syncEvents(ImmediateSyncAction(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //display plus view
        val accountInfo = account.info()
        // Account workspace changes are passed to CalendarPlusObserver for this fragment's view
        // lifecycle.
        accountInfo.workspaceLive.observe(viewLifecycleOwner, CalendarPlusObserver(this))

        Tracker.trackEvent("calendar", "click", " ", null)

        this.header_switch_today.setOnClickListener(switchClickListener)
        this.header_switch_model.setOnClickListener(switchClickListener)
        this.header_switch_pick.setOnClickListener(switchClickListener)
        this.switch_btn_list.setOnClickListener(switchClickListener)
        this.switch_btn_month.setOnClickListener(switchClickListener)
        this.switch_btn_week.setOnClickListener(switchClickListener)
        this.switch_btn_day.setOnClickListener(switchClickListener)
        this.iv_add_task_or_event.setOnClickListener(switchClickListener)

        // Holds all mode-dependent UI work: the header label, button selection, child swap and
        // upgrade mask. It also runs once with the current value when the view is created.
        displayModeState.observe(viewLifecycleOwner) { model ->

            header_switch_model.text = when (model) {
                CalendarViewType.LIST -> getString(R.string.calendar_view_list)
                CalendarViewType.MONTH -> getString(R.string.calendar_view_month)
                CalendarViewType.WEEK -> getString(R.string.calendar_view_week)
                CalendarViewType.DAY -> getString(R.string.calendar_view_day)
            }
            updateSwitchButtons(model)

            showActiveFragment()
            val accountManager = AppComponents.accountManager()
            val info = accountManager.account.info()
            // Only the list view is free. Month, week and day are masked unless the account
            // workspace level is PLUS, and the level is read fresh on each mode change.
            if (info.workspace != ServiceLevel.PLUS && (model == CalendarViewType.MONTH || model == CalendarViewType.WEEK || model == CalendarViewType.DAY)) {
                showUpgradeMask(model)
            } else {
                hideUpgradeMask()
            }
        }

        // A true value starts another sync through reloadCalendarData. A false value, which the
        // schedule result launcher sets, tells the active child to refresh through
        // onAccountSwitched.
        viewModel.syncing.observe(viewLifecycleOwner) {
            if (it) {
                reloadCalendarData()
            } else {
                activeFragment.onAccountSwitched()
            }
        }

        viewModel.getCurrentTimeState().observe(viewLifecycleOwner) {
            updateHeaderTitle(it)
        }

        viewModel.createScheduleState.observe(viewLifecycleOwner) {
            // Requests with no start or end time are ignored, so a value with zeros posted to this
            // LiveData opens nothing.
            if (it == null || it.endTime == 0L || it.startTime == 0L) return@observe
            val calendar = ScheduleEvent(guid = it.guid, allDay = it.allDay, eventStartTime = it.startTime, eventEndTime = it.endTime)
            val intent = EventDetailActivity.createIntent(requireContext(), calendar, it.create)
            scheduleResultLauncher.launch(intent)
            if (it.create) {
                Tracker.trackEvent(trackerScreen, "create_schedule", if (it.longPress) "click_timeline" else " ", null)
            }
        }

        //
        // hide Switcher
        //
        view_type_switcher_container.translationY = -switcherHeight
        // The container is given the model button and a callback. When it runs the callback, the
        // switcher is hidden only if it is fully shown.
        fragment_calendar_container.btnView = header_switch_model
        fragment_calendar_container.onTouchListener = {
            if (view_type_switcher_container.translationY == 0f) {
                hideViewTypeSwitcher()
            }
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * The returned name does not match the class name.
     */
    override fun getFragmentName(): String {
        return "CalendarContainerFragment"
    }

    /**
     * Only updates the view model. The display-mode observer reacts to the change and swaps the
     * child and mask.
     */
    private fun applyViewType(model: CalendarViewType) {
        viewModel.setDisplayMode(model)
    }

    private fun updateSwitchButtons(model: CalendarViewType) {
        this.switch_btn_list.isSelected = model == CalendarViewType.LIST
        this.switch_btn_month.isSelected = model == CalendarViewType.MONTH
        this.switch_btn_week.isSelected = model == CalendarViewType.WEEK
        this.switch_btn_day.isSelected = model == CalendarViewType.DAY
    }

    private fun showActiveFragment() {
        viewModel.resetLoading()
        showChildFragment(activeFragment, R.id.fragment_container)
    }

    private fun reloadCalendarData() {
        viewModel.syncEvents(ImmediateSyncAction(this))
    }

    /**
     * The entry string names the gated view for both the upgrade click handler and the exposure
     * event. The day view also covers any other mode passed in.
     */
    private fun showUpgradeMask(model: CalendarViewType) {
        val entry = when (model) {
            CalendarViewType.MONTH -> "task_calendar_month"
            CalendarViewType.WEEK -> "task_calendar_week"
            else -> "task_calendar_day"
        }
        // If reading the A/B plan throws, plan A is used.
        val upgradeEntry = runCatching { AbTestId.AB_TEST_ID_CALENDAR_VIEW.getPlanType() }.getOrDefault(AbTestPlan.PLAN_A)
        @DrawableRes
        val iconResourceId: Int
        val title: String
        val desc: String
        // Plan A shows one generic icon and text for all gated views. Any other plan shows the
        // plan B view with an icon and text specific to week, month or day.
        if (upgradeEntry == AbTestPlan.PLAN_A) {
            upgradeMaskView = upgrade_calendar_plan_a_mask_view
            iconResourceId = R.drawable.ic_calender_upgrade_logo
            title = getString(R.string.calender_mask_title)
            desc = getString(R.string.calender_mask_desc)
        } else {
            upgradeMaskView = upgrade_calendar_plan_b_mask_view
            when (model) {
                CalendarViewType.WEEK -> {
                    iconResourceId = R.drawable.ic_calendar_paywall_week
                    title = getString(R.string.calender_mask_week_title)
                    desc = getString(R.string.calender_mask_week_desc)
                }
                CalendarViewType.MONTH -> {
                    iconResourceId = R.drawable.ic_calendar_paywall_month
                    title = getString(R.string.calender_mask_month_title)
                    desc = getString(R.string.calender_mask_month_desc)
                }
                else -> {
                    iconResourceId = R.drawable.ic_calendar_paywall_day
                    title = getString(R.string.calender_mask_day_title)
                    desc = getString(R.string.calender_mask_day_desc)
                }
            }
        }
        upgradeMaskView?.isVisible = true
        upgradeMaskView?.findViewById<View>(R.id.upgrade_calendar_upgrade)?.setOnClickListener(UpsellOfferClickListener(this, entry))
        upgradeMaskView?.findViewById<ImageView>(R.id.upgrade_calendar_iv)?.setImageResource(iconResourceId)
        upgradeMaskView?.findViewById<TextView>(R.id.upgrade_calendar_title)?.text = title
        upgradeMaskView?.findViewById<TextView>(R.id.upgrade_calendar_desc)?.text = desc
        // upsell offer exposed
        Tracker.trackEvent("paywall", "saw_upsell", entry, null)
    }

    internal fun hideUpgradeMask() {
        upgradeMaskView?.isVisible = false
        // Resets the offset that the switcher animation may have applied, so the mask lines up the
        // next time it is shown.
        upgradeMaskView?.translationY = 0F
    }

    fun jumpToDate(year: Int, month: Int, date: Int) {
        // month:0-11
        val calendar = Calendar.getInstance()
        // Calendar.set(year, month, date) leaves the time-of-day fields at their current values.
        // The default lenient Calendar rolls an out-of-range date, such as date 32, into the next
        // month.
        calendar.set(year, month, date)
        viewModel.setCurrentTime(calendar.timeInMillis);
    }

    private fun updateHeaderTitle(timeMillis: Long) {
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        // Decides whether the "today" button is shown, from the mode returned by getDisplayMode().
        // The day view compares year, month and day of month, and the month and list views compare
        // only year and month.
        setShowJumpToDate(when (displayMode) {
            CalendarViewType.DAY -> {
                val y = calendar[Calendar.YEAR]
                val m = calendar[Calendar.MONTH]
                val d = calendar[Calendar.DAY_OF_MONTH]
                val today = Calendar.getInstance()
                val y1 = today[Calendar.YEAR]
                val m1 = today[Calendar.MONTH]
                val d1 = today[Calendar.DAY_OF_MONTH]
                y1 != y || m1 != m || d1 != d
            }
            CalendarViewType.WEEK -> {
                // The first days of both weeks are compared, so the same week number in a
                // different year counts as a different week.
                !CalendarUtils.isSameWeek(timeMillis, System.currentTimeMillis())
            }
            else -> {
                val y = calendar[Calendar.YEAR]
                val m = calendar[Calendar.MONTH]
                val today = Calendar.getInstance()
                val y1 = today[Calendar.YEAR]
                val m1 = today[Calendar.MONTH]
                y1 != y || m1 != m
            }
        })

        val year = calendar[Calendar.YEAR]
        // Dates in the current year use the month-only pattern; other years use the pattern that
        // includes the year. Both patterns come from string resources.
        val timeFormat = if (Calendar.getInstance()[Calendar.YEAR] == year) {
            SimpleDateFormat(getString(R.string.time_format_with_month), Locale.getDefault())
        } else {
            SimpleDateFormat(getString(R.string.time_format_with_year), Locale.getDefault())
        }
        header_switch_pick.text = timeFormat.format(timeMillis)
    }

    private fun setShowJumpToDate(show: Boolean) {
        header_switch_today.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Already-added targets are only shown. Otherwise FragmentTransaction.replace removes whatever
     * is in the container and adds the target. The outgoing child from getCurrentChildFragment()
     * is hidden and capped at STARTED, and the target is allowed to reach RESUMED.
     */
    override fun showChildFragment(targetFragment: Fragment, containerId: Int) {
        runCatching {
            val tr = childFragmentManager.beginTransaction()
            if (targetFragment.isAdded) {
                getCurrentChildFragment()?.let {
                    tr.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                tr.show(targetFragment)
            } else {
                getCurrentChildFragment()?.let {
                    tr.hide(it)
                    tr.setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                tr.replace(containerId, targetFragment)
            }
            tr.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)

            // The child is recorded before the commit. If anything in the block throws,
            // runCatching swallows it and no transaction is committed.
            setCurrentChildFragment(targetFragment)
            // Allows the switch even after the host has saved its state, at the cost of the change
            // not being kept in that saved state.
            tr.commitAllowingStateLoss()
        }
    }
}
