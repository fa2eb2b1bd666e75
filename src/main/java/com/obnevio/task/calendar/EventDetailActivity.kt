/*
 * Shows one calendar event for creating or editing, backed by two activity-scoped view models: one
 * holds the event fields, repeat rule, loading flag and error code, the other holds who the event
 * is shared with. Taps on the rows open picker screens through activity-result launchers. Each
 * picker result is written into a view model rather than into the views, and the LiveData
 * observers registered in onCreate then redraw the screen from the model. The share state decides
 * which fields stay editable and how attendees are listed. Error codes go to a shared helper whose
 * answer may close the screen.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallDialogActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.DateFormatUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.day.processor.formatDate
import com.obnevio.task.calendar.helper.ReminderScheduler
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.viewmodel.AttendeeViewModel
import com.obnevio.task.calendar.viewmodel.EventViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.util.computeRemindTime
import com.obnevio.task.util.getRemindLabel
import images.ImageLoader
import logging.Logger2 as Logger
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Every tap is routed through onClick by view id, so a view reaches it only if onCreate registered
 * this activity as its listener.
 */
class EventDetailActivity : EvernoteFragmentActivity(), View.OnClickListener {

    /**
     * viewModels() scopes both models to this activity, so they outlive configuration changes, and
     * the accessors below hand the same instances to the helper classes.
     */
    private val eventViewModel: EventViewModel by viewModels()
    private val attendeeViewModel: AttendeeViewModel by viewModels()

    // The view models, for the helpers that run this screen's steps.
    internal val eventViewModelOf: EventViewModel
        get() = eventViewModel

    /**
     * Returns the same instance as the property above.
     */
    internal fun eventViewModelOf(): EventViewModel = eventViewModel

    internal val attendeeViewModelOf: AttendeeViewModel
        get() = attendeeViewModel

    internal fun attendeeViewModelOf(): AttendeeViewModel = attendeeViewModel

    /**
     * The first read builds the popup, because menuLazy is created on first access.
     */
    internal val menuOf: PopupMenu
        get() = menuLazy

    /** Title and buttons follow the mode (create or detail) once the data is loaded. */
    internal fun refreshHeader() {
        refreshTitleAndButtons()
    }


    override fun getLayoutId(): Int = R.layout.activity_event_detail
    override fun isPinLockable(): Boolean = false

    /**
     * The launchers are created while the activity is being constructed, because the Activity
     * Result API only accepts registrations made before the activity reaches STARTED.
     */
    private val startTimeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val startTime = result.data?.getLongExtra(
                    "EXTRA_DATE_TIME_PICK",
                    -1
                ) ?: -1
                // Only the start changes here; the end argument is -1, while endTimeLauncher
                // passes -1 for the start instead. If the result carries no data, the start is
                // also -1.
                eventViewModel.setEventDate(startTime, -1)
            }
        }
    private val endTimeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val endTime = result.data?.getLongExtra(
                    "EXTRA_DATE_TIME_PICK",
                    -1
                ) ?: -1
                eventViewModel.setEventDate(-1, endTime)
            }
        }

    /**
     * Handles results from RepeatCheckActivity, which is used for reminders on events that are not
     * all-day. A missing time becomes -1 and a missing type becomes 0.
     */
    private val reminderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val reminderTime = result.data?.getLongExtra(
                    "REMINDER_TIME", -1
                ) ?: -1L
                var reminderType =
                    result.data?.getIntExtra("REMINDER_TYPE", 0) ?: 0
                // An all-day event that comes back without a reminder time is forced to type 0,
                // whatever type was returned.
                if (isAllDayChecked() && reminderTime == -1L) {
                    reminderType = 0
                }
                // Type 0 always stores time -1. For example, (type 3, time T) is stored as (3, T),
                // and (type 0, time T) is stored as (0, -1).
                eventViewModel.setEventReminder(reminderType, if (reminderType == 0) -1 else reminderTime)
            }
        }

    /**
     * Handles results from the date-time picker used for all-day reminders. Any positive time is
     * stored as reminder type 6 with that time.
     */
    private val customReminderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val reminderTime = result.data?.getLongExtra(
                    "EXTRA_DATE_TIME_PICK", -1
                ) ?: -1L
                if (reminderTime <= 0) {
                    // A time of zero, a negative time or a missing time clears the reminder as (0,
                    // 0). This differs from reminderLauncher, which clears with time -1.
                    eventViewModel.setEventReminder(0, 0)
                } else {
                    eventViewModel.setEventReminder(6, reminderTime)
                }
            }
        }


    /**
     * Takes the rule returned by EventSettingActivity. If the "RULE_ITEM" extra is missing,
     * nothing happens.
     */
    private val repeatRuleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<RecurrenceRule>("RULE_ITEM")
                    ?.let { rule ->
                        lifecycleScope.launchWhenCreated {
                            // launchWhenCreated holds this coroutine until the lifecycle is at
                            // least CREATED, and then hands the rule to
                            // SaveRecurrenceRuleCoroutine.
                            SaveRecurrenceRuleCoroutine(this@EventDetailActivity, rule).execute()
                        }
                    }
            }
        }

    /**
     * When the attendee screen asks to close this one, the event is refreshed and the activity
     * finishes. Otherwise the returned share state is applied with false as the second argument.
     */
    private val attendeeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val isExit = result.data?.getBooleanExtra("EXIT_EVENT_DETAIL", false) ?: false
                if (isExit) {
                    eventViewModel.refreshEvent()
                    finish()
                } else {
                    result.data?.getParcelableExtra<ScheduleShareState>("EVENT_SHARE_STATE")
                        ?.let {
                            attendeeViewModel.setShareState(it, false)
                        }
                }
            }
        }

    /**
     * LazyThreadSafetyMode.NONE has no locking, so this must only be touched from the main thread.
     * The popup is anchored to btn_menu, so the layout must already hold that view on first
     * access.
     */
    private val menuLazy by lazy(LazyThreadSafetyMode.NONE) {
        PopupMenu(this, findViewById<ImageView>(R.id.btn_menu)).apply {
            inflate(R.menu.schedule_detail_action_menu)
            // The click listener gets this activity, so menu actions can reach the view models
            // through the internal accessors.
            setOnMenuItemClickListener(ScheduleMenuClickListener(this@EventDetailActivity))
        }
    }

    /**
     * Built on first use and then reused. Touches outside the dialog do not close it.
     */
    private val progressDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading))
        }
    }

    /**
     * Checks the network first. If it is down, a toast is shown and nothing is launched. The
     * loading flag goes through the view model, and the visibilityLiveData observer turns it into
     * showing or hiding the progress dialog.
     */
    private fun inviteMembers(refreshList: Boolean) {
        val isNetworkAvailable = ScheduleOperationHelper.instance.checkNetwork(false)
        if (!isNetworkAvailable) {
            ToastUtils.showShortMessage(R.string.event_no_network)
            return
        }
        lifecycleScope.launch {
            eventViewModel.setLoading(true)
            // The call suspends until the invite completes. A result of CommonCode.NONE counts as
            // success, and any other code is an error.
            val result = attendeeViewModel.inviteJoinPrevious()
            eventViewModel.setLoading(false)
            if (result == CommonCode.NONE) {
                attendeeViewModel.setShare(true)
                // The attendee list is reloaded only when the caller asks for it. The invite
                // button asks for a reload only when the event was not yet shared.
                if (refreshList) {
                    attendeeViewModel.refreshData()
                }
                Tracker.trackEvent("schedule_page", "members", "invite_success", null)
            } else {
                // The shared helper handles the error code first. The generic failure toast is
                // skipped only when the helper answers OPTION_NOTHING.
                val noError = ScheduleOperationHelper.instance.handleErrorCode(result, false)
                if (noError != CommonCode.OPTION_NOTHING) {
                    ToastUtils.showShortMessage(R.string.event_fail)
                }
            }
        }
    }

    /**
     * Does nothing if the dialog is already up or the activity is finishing. This lets the loading
     * observer fire repeatedly without stacking shows.
     */
    internal fun showProgressDialog() {
        if (!progressDialog.isShowing && !isFinishing) {
            progressDialog.show()
        }
    }

    /**
     * Hides the dialog only if it is showing, so extra false loading values do nothing.
     */
    internal fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The log line is built only when the logger accepts level 3. The paywall opens with the
     * source "task_calendar_repeat".
     */
    internal fun goPaywallActivity() {
        val logger = Logger.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "EventDetailActivity goPaywallActivity")
        }
        startActivity(PayWallDialogActivity.createIntent(this, "task_calendar_repeat"))
    }


    /**
     * Reads the switch from the view, not from the view model, so the result is whatever the
     * screen currently shows.
     */
    private fun isAllDayChecked(): Boolean {
        return findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
    }

    /**
     * isCreateMode drives everything here. In create mode the screen shows the "new" title with
     * commit and cancel, and hides menu and back. In detail mode it shows the details title with
     * back and menu, and hides commit and cancel.
     */
    private fun refreshTitleAndButtons() {
        val isEditMode = eventViewModel.isCreateMode
        findViewById<TextView>(R.id.tv_title).apply {
            text = getString(if (isEditMode) R.string.schedule_new else R.string.schedule_details)
        }
        findViewById<TextView>(R.id.btn_commit).apply {
            visibility = if (isEditMode) View.VISIBLE else View.GONE
        }
        findViewById<ImageView>(R.id.btn_menu).apply {
            visibility = if (isEditMode) View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.btn_back).apply {
            visibility = if (isEditMode) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.btn_cancel).apply {
            visibility = if (isEditMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * Called by the eventLiveData observer with the latest event. It redraws every event field,
     * and it re-applies the header first because the mode may only be known once data arrives.
     */
    internal fun updateEventViews(event: ScheduleEvent) {
        refreshTitleAndButtons()
        // The switch is set before timeFormat is chosen below. isAllDayChecked() reads the switch,
        // so the format picked matches this event.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked = event.allDay
        // An empty description or title leaves whatever the field already holds, so a redraw never
        // wipes text with an empty value.
        if (!event.description.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_task_description).setText(event.description.toString())
        }
        findViewById<ImageView>(R.id.iv_schedule_description).setImageResource(
            if (event.description.isNullOrEmpty()) R.drawable.ic_event_description_unset
            else R.drawable.ic_event_description_setted
        )
        if (!event.title.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_schedule_title).setText(event.title.toString())
        }
        // Moves focus to the container, so neither text field is focused after a redraw.
        findViewById<LinearLayout>(R.id.ll_schedule_layout).requestFocus()
        val timeFormat = getString(
            if (isAllDayChecked()) R.string.schedule_details_time_all_day_format
            else R.string.schedule_details_time_format
        )
        findViewById<TextView>(R.id.tv_start_time).text =
            DateFormatUtils.format(timeFormat, Locale.getDefault(), event.eventStartTime)
        findViewById<TextView>(R.id.tv_end_time).text =
            DateFormatUtils.format(timeFormat, Locale.getDefault(), event.eventEndTime)
        findViewById<TextView>(R.id.tv_start_date).text = formatDate(event.eventStartTime)
        findViewById<TextView>(R.id.tv_end_date).text = formatDate(event.eventEndTime)
        val reminderView = findViewById<CheckedTextView>(R.id.tv_event_reminder)
        reminderView.text = getRemindLabel(
            event.reminderType,
            event.reminderTime,
            eventViewModel.hasRuleAvailable(),
            true,
            ReminderTitleProvider(this, event)
        )
        // Type 6 marks a custom absolute reminder, and that flag goes to computeRemindTime as its
        // last argument.
        val remindTime = computeRemindTime(
            event.reminderType,
            event.eventStartTime,
            event.reminderTime,
            event.reminderType == 6
        )
        // A reminder that already lies in the past is shown in red
        if (remindTime > 0 && remindTime < System.currentTimeMillis()) {
            reminderView.setTextColor(getColor(R.color.task_red))
        } else {
            reminderView.setTextColor(getColorStateList(R.color.selector_task_label_color))
        }
        // The reminder row shows as checked whenever the type is not 0.
        reminderView.isChecked = event.reminderType != 0
        val calendarNameView = findViewById<CheckedTextView>(R.id.tv_event_calendar_name)
        calendarNameView.isChecked = true
        // The system calendar takes priority. Next, the id "default_calendar" uses the default
        // name. Otherwise the event's own calendar name is used, and a null name also falls back
        // to the default name.
        val calendarName = when {
            event.systemEvent -> getString(R.string.event_system_calendar_name)
            event.calendarId == "default_calendar" -> getString(R.string.event_default_calendar_name)
            else -> event.calendarName ?: getString(R.string.event_default_calendar_name)
        }
        calendarNameView.text = calendarName
    }

    /**
     * With an available rule the text is the repeat style and the end style joined by two spaces.
     * Otherwise it is the "select repeat rule" prompt. The checked state comes from the view
     * model, not from this rule.
     */
    internal fun updateRepeatRuleView(rule: RecurrenceRule) {
        val text = if (rule.ruleAvailable()) {
            rule.oldRepeatStyleStr + "  " + rule.repeatEndStyleStr
        } else {
            getString(R.string.schedule_select_repeat_rule_title)
        }
        val repeatView = findViewById<CheckedTextView>(R.id.tv_event_repeat_style)
        repeatView.text = text
        repeatView.isChecked = eventViewModel.hasRuleAvailable()
    }

    /**
     * Driven by shareStateLiveData. A right of NONE is routed to handleErrorCode as
     * OPERATION_NOT_PERMIT, and the views are left unchanged.
     */
    internal fun updateShareStateViews(state: ScheduleShareState) {
        if (state.eventRight == EventRight.NONE) {
            handleErrorCode(CommonCode.OPERATION_NOT_PERMIT)
            return
        }
        // Without edit rights every field stops taking input: the title and description are
        // disabled, and the other rows stop being clickable.
        val canEdit = state.eventRight.canEdit()
        val canShare = state.eventRight.canShare()
        findViewById<EditText>(R.id.et_schedule_title).isEnabled = canEdit
        findViewById<View>(R.id.view_start_time).isClickable = canEdit
        findViewById<View>(R.id.view_end_time).isClickable = canEdit
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_reminder).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_calendar_name).isClickable = canEdit
        findViewById<EditText>(R.id.et_task_description).isEnabled = canEdit

        val attendees = state.attendees ?: emptyList()
        val enableShare = state.enableShare
        val shared = state.isShared
        val attendeeView = findViewById<CheckedTextView>(R.id.tv_event_attendee)
        // The attendee row appears only in detail mode with sharing enabled. When the event is
        // shared, its text is the invitee label plus the count.
        attendeeView.visibility =
            if (!eventViewModel.isCreateMode && enableShare) View.VISIBLE else View.GONE
        attendeeView.text = if (shared) {
            getString(R.string.schedule_attendee_invitees) + " " + attendees.size
        } else {
            getString(R.string.schedule_attendee_empty)
        }
        attendeeView.isChecked = shared && enableShare
        attendeeView.isClickable = enableShare
        // The invite button needs three things: share rights, sharing enabled and detail mode.
        findViewById<FrameLayout>(R.id.btn_invite).visibility =
            if (canShare && enableShare && !eventViewModel.isCreateMode) View.VISIBLE else View.GONE
        // For example, 7 attendees on a shared event with sharing enabled gives a count of 7, five
        // inline rows and a visible "view all" link. With 5 attendees the link stays hidden.
        findViewById<TextView>(R.id.tv_event_view_all).visibility =
            if (attendees.size > 5 && enableShare && shared) View.VISIBLE else View.GONE
        if (enableShare) {
            val attendeeContainer = findViewById<LinearLayout>(R.id.ll_attendees)
            // The container is cleared first, so each share-state update rebuilds the rows instead
            // of appending to them.
            attendeeContainer.removeAllViews()
            // Only the first five attendees are listed inline
            for (attendee in attendees.take(5)) {
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.list_item_event_attendee_detail, attendeeContainer, false)
                val avatarView = itemView.findViewById<ImageView>(R.id.iv_attendee_avatar)
                val attendeeNameTv = itemView.findViewById<TextView>(R.id.tv_attendee_name)
                attendeeNameTv.text = attendee.attendeeName.toString()
                // Loads the avatar into the row, with the unset-attendee drawable as the fallback
                // image.
                ImageLoader.load(avatarView, attendee.attendeeAvatar, R.drawable.ic_event_attendee_unset)
                attendeeContainer.addView(itemView)
            }
        }
    }

    /**
     * A null code is ignored.
     */
    internal fun handleErrorCode(code: CommonCode?) {
        code ?: return
        if (this.isFinishing) {
            /**
             * 如果页面已经 finish，则没必要再显示错误对话框
             */
            return
        }
        // The helper is called with true and may suspend. Only an OPTION_CANCEL answer closes the
        // screen with RESULT_CANCELED.
        lifecycleScope.launch {
            val noError = ScheduleOperationHelper.instance.handleErrorCode(code, true)
            if (noError == CommonCode.OPTION_CANCEL) {
                finish()
                setResult(Activity.RESULT_CANCELED)
            }
        }
    }


    /**
     * Sends the current share state to the attendee screen. Its result comes back through
     * attendeeLauncher, which either closes this screen or applies the returned state.
     */
    private fun openAttendeeList() {
        val shareState = attendeeViewModel.currentShareState
        val intent = Intent().apply {
            setClass(this@EventDetailActivity, EventAttendeeActivity::class.java)
            putExtra("EVENT_SHARE_STATE", shareState)
        }
        attendeeLauncher.launch(intent)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.view_start_time -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "schedule_time_sets",
                    "starts_time",
                    null
                )
                // Time of day is offered only when the event is not all-day. The request code
                // travels as an extra only, because launchers do not use request codes.
                val startTime = eventViewModel.getEventData().eventStartTime
                val includeTime = !isAllDayChecked()
                val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                    putExtra("TASK_TIME_INCLUDE", includeTime)
                    putExtra("EXTRA_DATE_TIME_PICK", startTime)
                    putExtra(
                        "EXTRA_DATA_REQUEST_CODE",
                        START_TIME_REQUEST_CODE
                    )
                }
                startTimeLauncher.launch(intent)
            }
            R.id.view_end_time -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "schedule_time_sets",
                    "ends_time",
                    null
                )
                val endTime = eventViewModel.getEventData().eventEndTime
                val includeTime = !isAllDayChecked()
                val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                    putExtra("TASK_TIME_INCLUDE", includeTime)
                    putExtra("EXTRA_DATE_TIME_PICK", endTime)
                    putExtra("EXTRA_DATA_REQUEST_CODE", END_TIME_REQUEST_CODE)
                }
                endTimeLauncher.launch(intent)
            }
            R.id.tv_event_reminder -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "alert_time_sets",
                    " ",
                    null
                )
                // The tap is tracked before this check, so a blocked reminder is still counted but
                // opens nothing.
                if (ReminderScheduler.instance.isReminderBlocked()) return
                val eventData = eventViewModel.getEventData()
                // Picks the starting time for the picker. An existing positive reminder time is
                // used first. If there is none, all-day events use the computed value below, and
                // other events use the event start.
                var timeDefault = eventData.eventStartTime
                if (eventData.reminderTime > 0) {
                    timeDefault = eventData.reminderTime
                } else if (isAllDayChecked()) {
                    // All-day events default to the event's date at the current time of day
                    val current = System.currentTimeMillis()
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timeDefault
                    val currentYear = calendar.get(Calendar.YEAR)
                    val currentMonth = calendar.get(Calendar.MONTH)
                    val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
                    calendar.timeInMillis = current
                    calendar.set(Calendar.MILLISECOND, 0)
                    // set(year, month, day) leaves hour, minute and second from the current time
                    // in place. The milliseconds were already zeroed.
                    calendar.set(currentYear, currentMonth, currentDay)
                    timeDefault = calendar.timeInMillis
                }

                val isAllDay = isAllDayChecked()
                // All-day events pick an absolute time in DateTimePickerActivity, and the result
                // lands in customReminderLauncher. Other events choose a reminder type in
                // RepeatCheckActivity, and the result lands in reminderLauncher.
                if (isAllDay) {
                    // Both branches send REPEAT_REMINDER_ERROR when the event has no available
                    // rule, and ALL_DAY_REMINDER_REQUEST_CODE otherwise. Only the extra key
                    // differs between the two screens.
                    val requestCode = if (!eventViewModel.hasRuleAvailable()) {
                        REPEAT_REMINDER_ERROR
                    } else {
                        ALL_DAY_REMINDER_REQUEST_CODE
                    }
                    val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                        putExtra("TASK_TIME_INCLUDE", true)
                        putExtra("EXTRA_DATE_TIME_PICK", timeDefault)
                        putExtra("EXTRA_DATA_REQUEST_CODE", requestCode)
                    }
                    customReminderLauncher.launch(intent)
                } else {
                    val requestCode = if (!eventViewModel.hasRuleAvailable()) {
                        REPEAT_REMINDER_ERROR
                    } else {
                        ALL_DAY_REMINDER_REQUEST_CODE
                    }
                    val reminderType = eventData.reminderType
                    val intent = Intent(this, RepeatCheckActivity::class.java).apply {
                        putExtra("REMINDER_TIME", timeDefault)
                        putExtra("REMINDER_TYPE", reminderType)
                        putExtra("request_code", requestCode)
                    }
                    reminderLauncher.launch(intent)
                }
            }
            R.id.tv_event_repeat_style -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "repeat_schedule_sets",
                    "click",
                    null
                )
                // Sends the current event and rule together. The edited rule comes back through
                // repeatRuleLauncher.
                val rule = eventViewModel.getRepeatRule()
                val eventData = eventViewModel.getEventData()
                val context = this@EventDetailActivity
                val intent = Intent(context, EventSettingActivity::class.java).apply {
                    putExtra("EVENT_ITEM", eventData)
                    putExtra("RULE_ITEM", rule)
                }
                repeatRuleLauncher.launch(intent)
            }
            // Only detail mode can save on back, and only when saving is not blocked and there are
            // unsaved changes. Every other path just finishes.
            R.id.btn_back -> {
                if (eventViewModel.isCreateMode) {
                    finish()
                } else if (eventViewModel.isSaveBlocked()) {
                    finish()
                } else if (eventViewModel.hasUnsavedChanges()) {
                    lifecycleScope.launch {
                        EventDetailSaveEventCoroutine(this@EventDetailActivity)()
                    }
                } else {
                    finish()
                }
            }
            R.id.btn_cancel -> {
                finish()
            }
            R.id.btn_commit -> {
                // A blocked save ignores the tap. Otherwise creation runs in a coroutine tied to
                // this activity's lifecycle.
                if (eventViewModel.isSaveBlocked()) return
                lifecycleScope.launch {
                    createNewEventContinuation()
                }
            }
            R.id.btn_invite -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "members",
                    "click_invite",
                    null
                )
                // Asks for a list refresh only when the event is not yet shared.
                inviteMembers(!attendeeViewModel.currentShareState.isShared)
            }
            R.id.btn_menu -> {
                Tracker.trackEvent(
                    "schedule_page",
                    "more_sets",
                    " ",
                    null
                )
                menuLazy.show()
            }
            R.id.ll_attendees -> {
                openAttendeeList()
            }
            // The switch's checked state is read before any change, so its negation is the
            // requested new value. For example, unchecked sends true and is tracked as
            // "open_all_day".
            R.id.switch_enable_all_day -> {
                val isAllDay = findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
                eventViewModel.setAllDay(!isAllDay)
                if (!isAllDay) {
                    Tracker.trackEvent(
                        "schedule_page",
                        "schedule_time_sets",
                        "open_all_day",
                        null
                    )
                } else {
                    Tracker.trackEvent(
                        "schedule_page",
                        "schedule_time_sets",
                        "close_all_day",
                        null
                    )
                }
            }
            // Does nothing unless sharing is enabled and the current right can share. A shared
            // event opens the list, and an unshared one starts an invite with a list refresh.
            R.id.tv_event_attendee -> {
                Tracker.trackEvent("schedule_page", "members", "click_invite", null)
                val state = attendeeViewModel.currentShareState
                if (state.enableShare && state.eventRight.canShare()) {
                    if (state.isShared) {
                        openAttendeeList()
                    } else {
                        inviteMembers(true)
                    }
                }
            }
            R.id.tv_event_view_all -> {
                openAttendeeList()
                Tracker.trackEvent("schedule_page", "members", "click_all", null)
            }
        }
    }

    /**
     * Registers this activity as the click listener for every interactive view, attaches the field
     * watchers, and then subscribes the view-model observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.view_start_time).setOnClickListener(this)
        findViewById<View>(R.id.view_end_time).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_reminder).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_commit).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_menu).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_attendee).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btn_invite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_event_view_all).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_attendees).setOnClickListener(this)
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnClickListener(this)
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnCheckedChangeListener(
            AllDayCheckedListener(this)
        )
        findViewById<EditText>(R.id.et_schedule_title)
            .addTextChangedListener(TitleTextWatcher(this))
        findViewById<EditText>(R.id.et_task_description)
            .addTextChangedListener(DescriptionTextWatcher(this))
        findViewById<EditText>(R.id.et_task_description).onFocusChangeListener =
            LabelSetsFocusListener

        // The observers are bound to this activity's lifecycle, so they deliver only while it is
        // at least started and are removed when it is destroyed.
        eventViewModel.eventLiveData.observe(this, Observer { updateEventViews(it) })
        eventViewModel.ruleLiveData.observe(this, Observer { updateRepeatRuleView(it) })
        eventViewModel.visibilityLiveData.observe(this, Observer {
            if (it) showProgressDialog() else dismissProgressDialog()
        })
        attendeeViewModel.shareStateLiveData.observe(this, Observer { updateShareStateViews(it) })
        eventViewModel.errorCodeData.observe(this, Observer { handleErrorCode(it) })

        // The sync and the initial load run as two separate coroutines, so neither waits for the
        // other.
        lifecycleScope.launch {
            SyncEventCompletedCoroutine(this@EventDetailActivity).execute(this)
        }
        lifecycleScope.launch {
            initDataContinuation()
        }
        Tracker.trackEvent("schedule_page", "show", " ", null)
    }


    companion object {
        /**
         * Static-style entry points that let the helper classes reach this activity's members.
         */
        @JvmStatic
        internal fun eventViewModelOf(activity: EventDetailActivity): EventViewModel = activity.eventViewModel

        @JvmStatic
        internal fun goPaywallActivity(activity: EventDetailActivity) {
            activity.goPaywallActivity()
        }

        /**
         * These codes are sent only as intent extras to the picker screens, and results never come
         * back keyed by them.
         */
        private const val START_TIME_REQUEST_CODE = 26006
        private const val END_TIME_REQUEST_CODE = 27007
        private const val ALL_DAY_REMINDER_REQUEST_CODE = 28008
        private const val REPEAT_REMINDER_ERROR = 29009

        /**
         * Opens the event [eventGuid] (loaded by the screen from its guid) at the occurrence
         * [startTime]..[endTime].
         */
        fun createIntent(context: Context, eventGuid: String, startTime: Long, endTime: Long): Intent = createIntent(
            context,
            ScheduleEvent(guid = eventGuid, eventStartTime = startTime, eventEndTime = endTime),
            createMode = false
        )

        /**
         * The event travels as the "EVENT_ITEM" extra and the mode as "CREATE_MODE".
         */
        fun createIntent(
            context: Context,
            event: ScheduleEvent,
            createMode: Boolean
        ) = Intent(context, EventDetailActivity::class.java).apply {
            putExtra("EVENT_ITEM", event)
            putExtra("CREATE_MODE", createMode)
        }


        /**
         * Only the calendar id and time range are filled in, and the screen opens in create mode.
         */
        fun createNewEventIntent(context: Context, calendarId: String, startTime: Long, endTime: Long) = createIntent(
            context,
            ScheduleEvent(
                calendarId = calendarId,
                eventStartTime = startTime,
                eventEndTime = endTime
            ),
            createMode = true
        )
    }
}
