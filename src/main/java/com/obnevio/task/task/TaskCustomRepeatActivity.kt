/*
 * Lets the user build a custom repeat rule from an interval of 1 to 99, a day, week or month unit,
 * optional day selections in a grid, and two skip switches, all held in repeatValue. The rule
 * arrives as the "repeat_Value" parcelable extra, or starts as a new CustomRepeatValue, and goes
 * back under the same key with RESULT_OK when the user presses back. The companion's static
 * wrappers give Java callers the state and the steps that switch the grid between week items,
 * month items or hidden. The adapter's callback rebuilds repeatValue.days from the checked items
 * and refreshes the summary text.
 */
package com.obnevio.task.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.task.task.adapter.FrequencyAdapter
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.task.model.TaskCustomRepeatItem
import com.obnevio.task.util.getRepeatString
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TaskCustomRepeatActivity : EvernoteFragmentActivity() {

    /**
     * Only used to fill the period text, so it is kept as the displayed string and starts at "1".
     */
    private var periodCount = "1"
    /**
     * Empty until onCreate sets it to the day label; the adapter callback compares it with that
     * label to decide whether to record days.
     */
    private var periodUnit = ""
    /**
     * Set in onCreate before any view is wired, since reading a lateinit property before it is set
     * throws.
     */
    private lateinit var repeatValue: CustomRepeatValue

    // Calendar.DAY_OF_WEEK value the week list starts from (Monday)
    private val headerCount: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarUtils.setWindowColors(this,resources.getColor(R.color.yxcommon_day_ff2a333c))
        setContentView(R.layout.activity_task_repeat_custom)
        periodUnit = getString(R.string.task_setup_day)
        // A missing extra falls back to a default CustomRepeatValue, so the later reads of the
        // skip flags, dateUnit and interval always have an object.
        repeatValue =
            intent.getParcelableExtra("repeat_Value")
                ?: CustomRepeatValue()
        intent.getIntExtra(
            "EXTRA_DATA_REQUEST_CODE",
            25005
        )
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(TaskCustomRepeatBackListener(this))
        val numPicker = findViewById<PickerView>(R.id.pv_num)
        numPicker.setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
        numPicker.setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        val perPicker = findViewById<PickerView>(R.id.pv_per)
        perPicker.setLoop(false)
        perPicker.setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
        perPicker.setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        val numList = ArrayList<String>()
        // Picker index i shows the count i+1, which the interval selection at the end of onCreate
        // relies on.
        for (i in 1..99) {
            numList.add("$i")
        }
        numPicker.setDataList(numList)
        val perList = ArrayList<String>()
        // This order fixes the index mapping used with repeatValue.dateUnit: 0 is day, 1 is week
        // and 2 is month.
        perList.add(getString(R.string.task_setup_day))
        perList.add(getString(R.string.task_setup_week))
        perList.add(getString(R.string.task_setup_month))
        perPicker.setDataList(perList)
        perPicker.setOnSelectListener(TaskCustomRepeatUnitListener(this))
        numPicker.setOnSelectListener(TaskCustomRepeatCountListener(this))
        val frequencyList = findViewById<RecyclerView>(R.id.frequencyList)
        val mLayoutManager = GridLayoutManager(this, 7)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Rows hold seven cells. Position 31 is the month list's last-day entry after the
                // 31 numbered days, so it takes two cells, while the 7-item week list never
                // reaches it.
                return if (31 == position) 2 else 1
            }
        }
        frequencyList.layoutManager = mLayoutManager
        frequencyList.adapter = frequencyAdapter
        val repeatHolidayEnabler = findViewById<SwitchCompat>(R.id.switch_enable_skip_holiday)
        repeatHolidayEnabler.setOnCheckedChangeListener(TaskCustomRepeatCheckListener(this))
        val repeatWeekdayEnabler = findViewById<SwitchCompat>(R.id.switch_enable_skip_weekday)
        repeatWeekdayEnabler.setOnCheckedChangeListener(TaskCustomRepeatSwitchListener(this))
        // The listeners are already attached, so restoring a value that changes a switch's state
        // fires its listener.
        findViewById<SwitchCompat>(R.id.switch_enable_skip_holiday).isChecked = repeatValue.skipHolidays
        findViewById<SwitchCompat>(R.id.switch_enable_skip_weekday).isChecked = repeatValue.skipWeekends
        perPicker.setSelected(repeatValue.dateUnit)
        // An interval of 1 selects index 0, the entry "1"; an interval of 12 selects index 11.
        numPicker.setSelected(repeatValue.interval - 1)
    }

    override fun onBackPressed() {
            val intent = Intent()
            // Always returned with RESULT_OK under the key read in onCreate, whether or not
            // anything changed.
            intent.putExtra("repeat_Value", repeatValue)
            setResult(Activity.RESULT_OK, intent)
            finish()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    private val frequencyAdapter: FrequencyAdapter by lazy {
        // Rebuilds days from scratch on each change. Checked positions are sorted ascending, so
        // checks at 5 then 2 give [2, 5], and nothing is stored while the unit is day.
        FrequencyAdapter(this, { checks ->
            repeatValue.days.clear()
            for (freq in checks.sortedWith(Comparator { o1, o2 -> compareValues(o1.position, o2.position) })) {
                if (periodUnit != getString(R.string.task_setup_day)) {
                    repeatValue.days.add(freq.position)
                }
            }
            findViewById<TextView>(R.id.tv_task_select_frequency)
                .setText(getRepeatString(this, repeatValue))
        })
    }

    private val monthDayItems by lazy {
        val items = ArrayList<TaskCustomRepeatItem>()
        for (i in 1..31) {
            items.add(TaskCustomRepeatItem(i.toString(), i))
        }
        // Value 32 marks the last day of the month and lies past every real day number.
        items.add(TaskCustomRepeatItem(getString(R.string.task_setup_last_day), 32))
        return@lazy items
    }

    private val weekDayItems by lazy {
        val items = ArrayList<TaskCustomRepeatItem>()
        val cal = Calendar.getInstance()
        // Moves to a Monday in the current week, then each step adds one day, giving value 1 for
        // Monday through value 7 for Sunday.
        cal.set(Calendar.DAY_OF_WEEK, headerCount)
        //周列表
        val dayFormat = SimpleDateFormat("EEEEE", Locale.getDefault())
        for (i in 1..7) {
            val day = dayFormat.format(cal.time)
            items.add(TaskCustomRepeatItem(day, i))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return@lazy items
    }

    fun updatePeriodText() {
        // Reads periodCount and periodUnit, so callers set those first and then call this.
        findViewById<TextView>(R.id.tv_task_select_period).text =
            getString(R.string.task_repeat_period, periodCount, periodUnit)
    }

    fun setPeriodCount(periodCount: String) {
        this.periodCount = periodCount
    }

    fun setPeriodUnit(periodUnit:String) {
        this.periodUnit = periodUnit
    }

    /**
     * Empties the grid and shows the plain daily summary in place of a day selection.
     */
    fun hideFrequencyList() {
        findViewById<RecyclerView>(R.id.frequencyList).visibility = View.GONE
        findViewById<TextView>(R.id.tv_task_select_frequency).setText(getString(R.string.task_repeat_day))
        frequencyAdapter.setItems(emptyList())
        frequencyAdapter.notifySelectionChanged()
    }

    fun showMonthFrequency() {
        findViewById<RecyclerView>(R.id.frequencyList).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_task_select_frequency).setText("")
        frequencyAdapter.setItems(monthDayItems)
        // Saved days are 1-based values. When none are saved, today is preselected, so the 15th
        // selects index 14.
        if (repeatValue.days.isNotEmpty()) {
            for (index in repeatValue.days) {
                //自定义的从1开始，数组是从0开始，所以需要自减一
                frequencyAdapter.selectItem(index.minus(1))
            }
            frequencyAdapter.notifyDataSetChanged()
        } else {
            val currentIndex = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1
            frequencyAdapter.selectItem(currentIndex)
            frequencyAdapter.notifyDataSetChanged()
        }
        frequencyAdapter.notifySelectionChanged()
    }

    fun showWeekFrequency() {
        findViewById<RecyclerView>(R.id.frequencyList).visibility = View.VISIBLE
        frequencyAdapter.setItems(weekDayItems)
        findViewById<TextView>(R.id.tv_task_select_frequency).setText("")
        // Each saved value 1 to 7 maps to the Monday-first cell at value minus one.
        if (repeatValue.days.isNotEmpty()) {
            for (index in repeatValue.days) {
                //自定义的从1开始，数组是从0开始，所以需要自减一
                frequencyAdapter.selectItem(index.minus(1))
            }
            frequencyAdapter.notifyDataSetChanged()
        } else {
            // week list starts on Monday, so shift Calendar.DAY_OF_WEEK to a Monday-based index
            val currentIndex = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) - 1) % 7
            frequencyAdapter.selectItem(currentIndex)
            frequencyAdapter.notifyDataSetChanged()
        }
        frequencyAdapter.notifySelectionChanged()
    }

    companion object {
        @JvmStatic
        fun getRepeatValue(activity: TaskCustomRepeatActivity): CustomRepeatValue = activity.repeatValue

        @JvmStatic
        fun setPeriodCount(activity: TaskCustomRepeatActivity, periodCount: String) = activity.setPeriodCount(periodCount)

        @JvmStatic
        fun setPeriodUnit(activity: TaskCustomRepeatActivity, periodUnit: String) = activity.setPeriodUnit(periodUnit)

        @JvmStatic
        fun updatePeriodText(activity: TaskCustomRepeatActivity) = activity.updatePeriodText()

        @JvmStatic
        fun hideFrequencyList(activity: TaskCustomRepeatActivity) = activity.hideFrequencyList()

        @JvmStatic
        fun showWeekFrequency(activity: TaskCustomRepeatActivity) = activity.showWeekFrequency()

        @JvmStatic
        fun showMonthFrequency(activity: TaskCustomRepeatActivity) = activity.showMonthFrequency()

        @JvmStatic
        fun adapterOf(activity: TaskCustomRepeatActivity): FrequencyAdapter = activity.frequencyAdapter
    }
}
