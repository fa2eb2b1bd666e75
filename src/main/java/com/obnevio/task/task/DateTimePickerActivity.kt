/*
 * Shows a full-screen date and time picker and returns the chosen moment to the caller as an
 * activity result. Callers start it through the companion helpers, which put an initial time, a
 * time-included flag and a request code into the intent. onCreate reads these back, uses the
 * request code to pick which views and titles are shown, and seeds a single shared Calendar.
 * Listener objects built in onCreate get the activity, and the public and static wrappers give
 * them that Calendar and the label, flag and finish methods. The result holds the picked millis,
 * -1 after a clear, or no data when the user backs out.
 */
package com.obnevio.task.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.view.DatePickCalendarView
import java.text.SimpleDateFormat
import java.util.Calendar

class DateTimePickerActivity : EvernoteFragmentActivity() {
    /**
     * Starts at 0 but is always replaced in onCreate, where a missing extra gives -1; only values
     * above 0 seed the pickers.
     */
    private var pickedTimeMillis = 0L
    private var timeIncluded = true
    /**
     * Chooses the view layout in onCreate and the noon rule in confirmSelection; a missing extra
     * gives 0, which takes the else branch.
     */
    private var requestCode = 0
    /**
     * Lazy, so the Calendar is created on first access and starts at the current time unless
     * onCreate overwrites it. Every accessor returns this same instance, not a copy, so changes
     * made through it are what confirmSelection sends back.
     */
    private val calendarLazy = lazy { Calendar.getInstance() }

    private fun getCalendar(): Calendar = calendarLazy.value

    fun getActivityCalendar(): Calendar = calendarLazy.value

    fun confirmSelection() {
        // Fields 14 and 13 are MILLISECOND and SECOND. For example, 09:41:27.350 becomes
        // 09:41:00.000, or 12:00:00.000 when code 23003 is used with time excluded.
        this.getCalendar().set(14, 0)
        this.getCalendar().set(13, 0)
        // A date-only pick defaults to noon
        if (requestCode == 23003 && !timeIncluded) {
            // Fields 11 and 12 are HOUR_OF_DAY and MINUTE.
            this.getCalendar().set(11, 12)
            this.getCalendar().set(12, 0)
        }
        val result = Intent().apply {
            putExtra("EXTRA_DATE_TIME_PICK", this@DateTimePickerActivity.getCalendar().timeInMillis)
            putExtra("TASK_TIME_INCLUDE", timeIncluded)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Still uses RESULT_OK, so the caller must check the -1 sentinel in EXTRA_DATE_TIME_PICK to
     * tell a cleared value from a picked one; the current timeIncluded is sent along too.
     */
    fun clearSelection() {
        val result = Intent().apply {
            putExtra("EXTRA_DATE_TIME_PICK", -1L)
            putExtra("TASK_TIME_INCLUDE", timeIncluded)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun setTimeIncluded(included: Boolean) {
        timeIncluded = included
    }

    fun setDateText(timeMillis: Long) {
        updateDateLabel(timeMillis)
    }

    private fun updateDateLabel(timeMillis: Long) {
        val dateView: TextView = findViewById(R.id.tv_task_select_date)
        // Builds the pattern from a string resource each call; SimpleDateFormat uses the default
        // locale and time zone.
        dateView.text = SimpleDateFormat(getString(R.string.task_time_format_with_year)).format(timeMillis)
    }

    /**
     * Sets no result Intent, unlike confirm and clear, so the caller gets RESULT_CANCELED with
     * null data.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarUtils.setWindowColors(this, this.getResources().getColor(R.color.yxcommon_day_ff2a333c))
        // Must run before any findViewById below, which would otherwise find no views.
        setContentView(R.layout.activity_task_date_pick)
        pickedTimeMillis = getIntent().getLongExtra("EXTRA_DATE_TIME_PICK", -1)
        requestCode =  getIntent().getIntExtra("EXTRA_DATA_REQUEST_CODE", 0)
        timeIncluded = getIntent().getBooleanExtra("TASK_TIME_INCLUDE", true)

        // Each branch only changes the views it names; the rest keep their state from the layout
        // file. Visibility 0 is VISIBLE and 8 is GONE. For 23003, 26006 and 27007 the time row and
        // hour picker follow timeIncluded.
        when (requestCode) {
            21001 -> {
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<TextView>(R.id.btn_clear).setVisibility(0)
                findViewById<TextView>(R.id.btn_clear).setText(getString(R.string.task_setup_clear_reminder))
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.task_setup_title_custom_remind))
            }
            23003 -> {
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(0)
                findViewById<Switch>(R.id.switch_enable_date).setChecked(timeIncluded)
                findViewById<LinearLayout>(R.id.fl_task_select_time).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<HourPickView>(R.id.hour_pick).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<TextView>(R.id.btn_clear).setVisibility(0)
                findViewById<TextView>(R.id.btn_clear).setText(getString(R.string.task_setup_clear_time))
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.task_setup_label_time))
            }
            24004 -> {
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<HourPickView>(R.id.hour_pick).setVisibility(8)
                findViewById<LinearLayout>(R.id.fl_task_select_time).setVisibility(8)
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.task_setup_title_custom_end))
            }
            26006 -> {
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<HourPickView>(R.id.hour_pick).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<LinearLayout>(R.id.fl_task_select_time).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.schedule_select_start_time))
            }
            27007 -> {
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<HourPickView>(R.id.hour_pick).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<LinearLayout>(R.id.fl_task_select_time).setVisibility(if (timeIncluded) 0 else 8)
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.schedule_select_end_time))
            }
            28008 -> {
                // This branch hides the calendar views, leaving only the time controls; 29009
                // shows them again explicitly.
                findViewById<LinearLayout>(R.id.ll_calendar_layout).setVisibility(8)
                findViewById<DatePickCalendarView>(R.id.calendarView).setVisibility(8)
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<TextView>(R.id.btn_clear).setVisibility(0)
                findViewById<TextView>(R.id.btn_clear).setText(getString(R.string.task_setup_clear_reminder))
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.schedule_remind_time_title))
            }
            29009 -> {
                findViewById<LinearLayout>(R.id.ll_calendar_layout).setVisibility(0)
                findViewById<DatePickCalendarView>(R.id.calendarView).setVisibility(0)
                findViewById<Switch>(R.id.switch_enable_date).setVisibility(8)
                findViewById<TextView>(R.id.btn_clear).setVisibility(0)
                findViewById<TextView>(R.id.btn_clear).setText(getString(R.string.task_setup_clear_reminder))
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.schedule_remind_time_title))
            }
            else -> {
                // The else branch sets the switch state but leaves its visibility as the layout
                // defines it.
                findViewById<Switch>(R.id.switch_enable_date).setChecked(timeIncluded)
                findViewById<TextView>(R.id.tv_title).setText(getString(R.string.task_setup_title))
            }
        }

        findViewById<TextView>(R.id.btn_back).setOnClickListener(DateTimePickerBackListener(this))
        findViewById<TextView>(R.id.btn_clear).setOnClickListener(DateTimePickerOkListener(this))
        findViewById<TextView>(R.id.btn_commit).setOnClickListener(DateTimePickerActionListener(this))

        // A second, separate Calendar seeds the calendar view, hour picker and year listener. It
        // shares only the starting millis with the activity Calendar, so later edits to one do not
        // reach the other.
        val calendar = Calendar.getInstance()
        // With zero or negative millis, both calendars stay at the current time and the date label
        // keeps its layout text.
        if (pickedTimeMillis > 0L) {
            calendar.setTimeInMillis(pickedTimeMillis)
            this.getCalendar().setTimeInMillis(pickedTimeMillis)
            updateDateLabel(pickedTimeMillis)
        }

        findViewById<DatePickCalendarView>(R.id.calendarView).setOnYearClickListener(DateTimePickerMonthListener(this, calendar))
        findViewById<DatePickCalendarView>(R.id.calendarView).setOnSelectedListener(DateTimePickerDayListener(this))
        findViewById<DatePickCalendarView>(R.id.calendarView).run {
            // Fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH.
            setCurrentDate(calendar.get(1), calendar.get(2), calendar.get(5))
        }

        findViewById<HourPickView>(R.id.hour_pick).run {
            setHourStyle(1)
            setOnSelectListener(DateTimePickerHourListener(this@DateTimePickerActivity))
            setTime(calendar)
        }


        // Attached last, after setChecked in the branches above, so setting the switch's first
        // state does not invoke this listener.
        findViewById<Switch>(R.id.switch_enable_date).setOnCheckedChangeListener(DateTimePickerTimeToggleListener(this))
    }

    override fun isPinLockable() = true

    companion object {
        /** The calendar holding the picked date and time. */
        @JvmStatic
        fun getActivityCalendar(activity: DateTimePickerActivity): Calendar = activity.getCalendar()

        @JvmStatic
        fun setDateText(activity: DateTimePickerActivity, timeMillis: Long) = activity.setDateText(timeMillis)

        @JvmStatic
        fun confirmSelection(activity: DateTimePickerActivity) = activity.confirmSelection()

        @JvmStatic
        fun clearSelection(activity: DateTimePickerActivity) = activity.clearSelection()

        @JvmStatic
        fun setTimeIncluded(activity: DateTimePickerActivity, included: Boolean) = activity.setTimeIncluded(included)

        /**
         * Uses the same extra keys that onCreate reads, so any change to a key must be made in
         * both places.
         */
        @JvmStatic
        fun createIntent(context: Context, timeMillis: Long, timeIncluded: Boolean, requestCode: Int): Intent {
            val intent = Intent(context, DateTimePickerActivity::class.java)
            intent.putExtra("TASK_TIME_INCLUDE", timeIncluded)
            intent.putExtra("EXTRA_DATE_TIME_PICK", timeMillis)
            intent.putExtra("EXTRA_DATA_REQUEST_CODE", requestCode)
            return intent
        }

        @JvmStatic
        fun startPicker(activity: Activity, timeMillis: Long, timeIncluded: Boolean, requestCode: Int) {
            activity.startActivityForResult(createIntent(activity, timeMillis, timeIncluded, requestCode), requestCode)
        }

        @JvmStatic
        fun startPickerFromFragment(fragment: Fragment, timeMillis: Long, timeIncluded: Boolean, requestCode: Int) {
            // requireContext throws if the fragment is not attached, so call this only while it is
            // attached.
            val context = fragment.requireContext()
            fragment.startActivityForResult(createIntent(context, timeMillis, timeIncluded, requestCode), requestCode)
        }
    }
}
