/*
 * Edits one calendar event's schedule: start and end, the all-day flag, the reminder, the repeat
 * style and the repeat end. Taps go through onClick, which opens a picker activity through one of
 * the result launchers held as fields. Each launcher callback writes the picked value into
 * EventViewModel. The view model's LiveData observers then call bindEvent and bindRule to redraw
 * the rows, so the view model holds all shared state. When a rule arrives in the intent, the
 * screen runs in pay-wall mode: commit hands back only the rule and the all-day switch and
 * repeat-style row are disabled.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToolbarUtils
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ReminderScheduler
import com.obnevio.task.calendar.viewmodel.EventViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import com.obnevio.task.calendar.day.processor.formatDate
import com.obnevio.task.calendar.day.processor.formatTime
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.getRemindLabel
import kotlinx.coroutines.launch
import java.util.Calendar

class EventSettingActivity : EvernoteFragmentActivity(), View.OnClickListener {

    companion object {

        /** The activity's view model, for the helpers that run its steps. */
        @JvmStatic
        internal fun viewModelOf(activity: EventSettingActivity): EventViewModel = activity.viewModel

        /**
         * Builds the launch intent under the keys "EVENT_ITEM" and "RULE_ITEM". onCreate reads
         * "RULE_ITEM" back, and a non-null rule there switches the screen into pay-wall mode.
         */
        fun newIntent(context: Context, event: ScheduleEvent, rule: RecurrenceRule?): Intent {
            return Intent(context, EventSettingActivity::class.java).apply {
                putExtra("EVENT_ITEM", event)
                putExtra("RULE_ITEM", rule)
            }
        }
    }

    /**
     * The viewModels delegate scopes the view model to this activity, so its state survives
     * configuration changes.
     */
    private val viewModel by viewModels<EventViewModel>()

    internal fun viewModelOf(): EventViewModel = viewModel

    /**
     * The launchers are created during field initialization because registerForActivityResult must
     * be called before the activity reaches STARTED. This callback sends the picked start time and
     * passes -1L in the end slot, the same value it uses when the extra is missing.
     */
    private val startDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val startDate = it.data?.getLongExtra("EXTRA_DATE_TIME_PICK", -1L) ?: -1L
            viewModel.setEventDate(startDate, -1L)
        }
    }

    /**
     * Mirror of startDateLauncher: the picked time goes into the end slot and -1L goes into the
     * start slot.
     */
    private val endDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val enDate = it.data?.getLongExtra("EXTRA_DATE_TIME_PICK", -1L) ?: -1L
            viewModel.setEventDate(-1L, enDate)
        }
    }

    /**
     * The reminder type is forced to 0 for an all-day event that came back without a time, and any
     * type 0 is sent with time -1L. For example, all-day with time -1 and type 3 becomes
     * setEventReminder(0, -1); timed with type 0 and time 500 also becomes (0, -1).
     */
    private val reminderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            var time = it.data?.getLongExtra("REMINDER_TIME", -1L) ?: -1L
            var type = it.data?.getIntExtra("REMINDER_TYPE", 0) ?: 0
            if (isAllDay() && time == -1L) {
                type = 0
            }
            viewModel.setEventReminder(type, if (type == 0) -1L else time)
        }
    }

    /**
     * The all-day picker returns a plain time. No pick clears the reminder as (0, 0L); a picked
     * time is stored with type 6.
     */
    private val allDayReminderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val remind = it.data?.getLongExtra("EXTRA_DATE_TIME_PICK", -1L) ?: -1L
                if (remind == -1L) {
                    viewModel.setEventReminder(0, 0L)
                } else {
                    viewModel.setEventReminder(6, remind)
                }
            }
        }

    /**
     * Only style 6 carries a CustomRepeatValue parcel, which is serialized to JSON. Any other
     * style, or any exception while reading or serializing, yields "". The view-model call runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    private val repeatStyleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val repeatStyle = it.data?.getIntExtra("REPEAT_STYLE", 0) ?: 0
            val repeatCustomValue = runCatching {
                if (repeatStyle == 6) {
                    val customValue = it.data?.getParcelableExtra<CustomRepeatValue>("REPEAT_VALUE")
                    Gson().toJson(customValue)
                } else {
                    ""
                }
            }.getOrDefault("")
            lifecycleScope.launch {
                viewModel.setRepeatStyle(repeatStyle, repeatCustomValue)
            }
        }
    }

    /**
     * A missing extra falls back to style 0 and value 0L.
     */
    private val repeatEndLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val endStyle = it.data?.getIntExtra("REPEAT_END_STYLE", 0) ?: 0
            val endValue = it.data?.getLongExtra("REPEAT_END_VALUE", 0L) ?: 0L
            viewModel.setRepeatEnd(endStyle, endValue)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_event_setting
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.btn_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                // The result is set before going back, so the caller sees a cancel.
                onBackPressed()
            }
            R.id.btn_commit -> {
                Tracker.trackEvent("schedule_time_sets", "repeat_schedule_sets", "finish", null)
                // In pay-wall mode nothing is saved through saveChanges. Only the rule is
                // returned, and only if it changed; otherwise the result is a cancel.
                if (viewModel.isPayWallShown()) {
                    if (viewModel.hasRuleChanged()) {
                        setResult(
                            Activity.RESULT_OK, Intent().apply {
                                putExtra("RULE_ITEM", viewModel.getRule())
                            })
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                    finish()
                    return
                }
                // With no unsaved changes the activity finishes without calling setResult, so the
                // caller gets Android's default RESULT_CANCELED.
                if (!viewModel.hasUnsavedChanges()) {
                    finish()
                    return
                } else {
                    // saveChanges runs in a coroutine, and finish waits until its outcome has set
                    // either RESULT_OK with both the rule and the event, or a cancel.
                    lifecycleScope.launch {
                        if (viewModel.saveChanges()) {
                            setResult(
                                Activity.RESULT_OK, Intent().apply {
                                    putExtra("RULE_ITEM", viewModel.getRule())
                                    putExtra("EVENT_ITEM", viewModel.getEventData())
                                })
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                        }
                        finish()
                    }
                }
            }
            R.id.ll_event_date_start_label -> {
                Tracker.trackEvent("schedule_time_sets", "schedule_time_sets", "starts_time", null)
                val startTime = viewModel.getEventData().eventStartTime
                // The picker shows a time part only for timed events. The request code is sent as
                // an extra for the picker, while the launcher itself routes the result back.
                val hasTime = !isAllDay()
                val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                    putExtra("TASK_TIME_INCLUDE", hasTime)
                    putExtra("EXTRA_DATE_TIME_PICK", startTime)
                    putExtra("EXTRA_DATA_REQUEST_CODE", 26006)
                }
                startDateLauncher.launch(intent)
            }
            R.id.ll_event_date_end_label -> {
                Tracker.trackEvent("schedule_time_sets", "schedule_time_sets", "ends_time", null)
                val endTime = viewModel.getEventData().eventEndTime
                val hasTime = !isAllDay()
                val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                    putExtra("TASK_TIME_INCLUDE", hasTime)
                    putExtra("EXTRA_DATE_TIME_PICK", endTime)
                    putExtra("EXTRA_DATA_REQUEST_CODE", 27007)
                }
                endDateLauncher.launch(intent)
            }
            R.id.fl_event_reminder -> {
                Tracker.trackEvent("schedule_time_sets", "alert_time_sets", " ", null)
                // If checkReminder returns true, the tap is dropped and no picker opens.
                if (ReminderScheduler.instance.checkReminder()) {
                    return
                }
                val eventData = viewModel.getEventData()
                // The starting reminder time is the existing reminder when it is above 0.
                // Otherwise an all-day event uses its own date at the current time of day, and a
                // timed event uses its start time.
                var remindTime = eventData.eventStartTime
                if (eventData.reminderTime > 0) {
                    remindTime = eventData.reminderTime
                } else if (isAllDay()) {
                    // Keep the event's date but take the current time of day
                    val nowTime = System.currentTimeMillis()
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = remindTime
                    val year = calendar[Calendar.YEAR]
                    val month = calendar[Calendar.MONTH]
                    val day = calendar[Calendar.DAY_OF_MONTH]
                    calendar.timeInMillis = nowTime
                    calendar[Calendar.MILLISECOND] = 0
                    // Kotlin's indexed set here calls Calendar.set(year, month, day). The calendar
                    // keeps today's clock time but takes the event's day. For example, an event on
                    // day D at 00:00 with the clock at 14:35:20.123 gives day D at 14:35:20.000.
                    calendar[year, month] = day
                    remindTime = calendar.timeInMillis
                }
                if (isAllDay()) {
                    // The code is 28008 when the view model reports a usable rule and 29009
                    // otherwise. The timed branch below picks its code the same way.
                    var requestCode = 28008
                    if (!viewModel.hasRuleAvailable()) {
                        requestCode = 29009
                    }
                    val intent = Intent(this, DateTimePickerActivity::class.java).apply {
                        // The time part is always included here, because an all-day event's
                        // reminder still needs a clock time.
                        putExtra("TASK_TIME_INCLUDE", true)
                        putExtra("EXTRA_DATE_TIME_PICK", remindTime)
                        putExtra("EXTRA_DATA_REQUEST_CODE", requestCode)
                    }
                    allDayReminderLauncher.launch(intent)
                } else {
                    var requestCode = 28008
                    if (!viewModel.hasRuleAvailable()) {
                        requestCode = 29009
                    }
                    val reminderType = eventData.reminderType
                    val intent = Intent(this, RepeatCheckActivity::class.java).apply {
                        putExtra("REMINDER_TIME", remindTime)
                        putExtra("REMINDER_TYPE", reminderType)
                        putExtra("request_code", requestCode)
                    }
                    reminderLauncher.launch(intent)
                }
            }
            R.id.fl_event_repeat_style -> {
                Tracker.trackEvent("schedule_time_sets", "repeat_schedule_sets", "click", null)
                // The repeat picker gets the stored style, plus the custom value only when one
                // exists.
                val customRepeatValue = viewModel.getRule().getOldCustomRepeatValue()
                val repeatStyle = viewModel.getRule().getOldRepeatStyle()
                val intent = Intent(this, RepeatCheckActivity::class.java).apply {
                    if (customRepeatValue != null) {
                        putExtra("REPEAT_VALUE", customRepeatValue)
                    }
                    putExtra("REPEAT_STYLE", repeatStyle)
                    putExtra("request_code", 28100)
                }
                repeatStyleLauncher.launch(intent)
            }
            R.id.fl_event_repeat_end_type -> {
                // The repeat-end picker is seeded with the rule's current end style and value. Its
                // result comes back through repeatEndLauncher.
                val endValue = viewModel.getRule().repeatEndValue
                val endStyle = viewModel.getRule().repeatEndStyle
                val intent = Intent(this, RepeatCheckActivity::class.java).apply {
                    putExtra("REPEAT_END_STYLE", endStyle)
                    putExtra("REPEAT_END_VALUE", endValue)
                    putExtra("request_code", 24004)
                }
                repeatEndLauncher.launch(intent)
            }
            R.id.switch_enable_all_day -> {
                // The click reads the switch's current state and asks the view model for the
                // opposite. The switch is then set by bindEvent from eventLiveData, so the tracked
                // "open_all_day" matches a switch that was off.
                val switch = findViewById<NoToggleSwitch>(R.id.switch_enable_all_day)
                val isAllDay = switch.isChecked
                viewModel.setAllDay(!isAllDay)
                if (!isAllDay) {
                    Tracker.trackEvent("schedule_time_sets", "schedule_time_sets", "open_all_day", null)
                } else {
                    Tracker.trackEvent("schedule_time_sets", "schedule_time_sets", "close_all_day", null)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarUtils.setWindowColors(this, resources.getColor(R.color.yxcommon_day_ff2a333c))
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_commit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_event_date_start_label).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_event_date_end_label).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_event_reminder).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_event_repeat_style).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_event_repeat_end_type).setOnClickListener(this)
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnClickListener(this)
        // A change of the checked state rebinds the current event, so the start and end texts
        // switch between date-only and date-time. bindEvent sets the same value again during that
        // rebind, and CompoundButton does not fire for an unchanged value, so the nesting stops
        // after one level.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnCheckedChangeListener { _, isChecked ->
            switchReallyCheckChanged(isChecked)
        }
        // The observers are attached before the initial-data coroutine starts, so any values it
        // posts reach bindEvent and bindRule.
        viewModel.eventLiveData.observe(this) {
            bindEvent(this, it)
        }
        viewModel.ruleLiveData.observe(this) {
            bindRule(this, it)
        }
        viewModel.payWallData.observe(this) {
            switchPayWallChanged(it)
        }
        // A rule in the intent sets pay-wall mode. That state drives the commit branch and,
        // through payWallData, disables the all-day switch and the repeat-style row.
        val rule = intent.getParcelableExtra<RecurrenceRule>("RULE_ITEM")
        if (null != rule) {
            viewModel.setPayWallShown(true)
        }
        lifecycleScope.launch {
            // The helper is built with this activity and the possibly null rule, then invoked
            // inside lifecycleScope.
            EventSettingInitDataCoroutine(this@EventSettingActivity, rule)()
        }
        Tracker.trackEvent("schedule_time_sets", "show", " ", null)
    }

    /**
     * The argument is not read. The rebind reads isAllDay(), which now reflects the switch's new
     * state.
     */
    private fun switchReallyCheckChanged(isAllDay: Boolean) {
        val event = viewModel.eventLiveData.value
        if (event != null) {
            bindEvent(this, event)
        }
    }

    private fun switchPayWallChanged(shown: Boolean) {
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isEnabled = !shown
        findViewById<LinearLayout>(R.id.fl_event_repeat_style).isEnabled = !shown
    }

    /**
     * The all-day state comes from the switch in the layout, not from the view model. It only
     * agrees with the event after bindEvent has set the switch.
     */
    private fun isAllDay(): Boolean {
        return findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
    }

    /**
     * The switch is set first so that the isAllDay() calls just below format this event's times.
     * The date label is checked only when both times are above 0, and the reminder label only when
     * a reminder type other than 0 is set.
     */
    internal fun bindEvent(activity: EventSettingActivity, eventData: ScheduleEvent) {
        activity.findViewById<NoToggleSwitch>(R.id.switch_enable_all_day)
            .isChecked = eventData.allDay
        activity.findViewById<TextView>(R.id.tv_event_date_start).text =
            (if (activity.isAllDay()) formatDate(eventData.eventStartTime) else formatTime(eventData.eventStartTime))
        activity.findViewById<TextView>(R.id.tv_event_date_end).text =
            (if (activity.isAllDay()) formatDate(eventData.eventEndTime) else formatTime(eventData.eventEndTime))
        activity.findViewById<TextView>(R.id.tv_event_reminder).text =
            (getRemindLabel(
                eventData.reminderType,
                eventData.reminderTime,
                activity.viewModel.hasRuleAvailable(),
                customStr = ReminderTextLambda(eventData)
            ))
        activity.findViewById<CheckedTextView>(R.id.tv_event_date_label).isChecked =
            (eventData.eventStartTime > 0L && eventData.eventEndTime > 0L)
        activity.findViewById<CheckedTextView>(R.id.tv_event_reminder_label).isChecked =
            (eventData.reminderType != 0)
    }

    /**
     * The style text follows the rule's own ruleAvailable(), while the labels and the repeat-end
     * row's visibility follow the view model's hasRuleAvailable(). Without a usable rule, the
     * repeat-end row is hidden with GONE.
     */
    internal fun bindRule(activity: EventSettingActivity, rule: RecurrenceRule) {
        activity.findViewById<TextView>(R.id.tv_event_repeat_style).text = (if (rule.ruleAvailable()) {
            rule.oldRepeatStyleStr
        } else {
            activity.getString(R.string.task_repeat_null)
        })
        activity.findViewById<TextView>(R.id.tv_event_repeat_end_type).text = (rule.repeatEndStyleStr)
        val available = activity.viewModel.hasRuleAvailable()
        activity.findViewById<CheckedTextView>(R.id.tv_event_repeat_style_label).isChecked = (available)
        activity.findViewById<FrameLayout>(R.id.fl_event_repeat_end_type).visibility = (if (available) View.VISIBLE else View.GONE)
        activity.findViewById<CheckedTextView>(R.id.tv_event_repeat_end_type_label).isChecked = (available)
    }

    /**
     * Answers false to the base activity's pin-lock query.
     */
    override fun isPinLockable(): Boolean {
        return false
    }
}
