/*
 * Builds a time picker from three PickerView columns (AM/PM, hour, minute) inflated from one
 * layout, and reports the selection as numbers through OnTimePickedListener. hourStyle sets the
 * mode: 0 shows the AM/PM column with hours 01–12, and 1 hides it and lists 00–23. Every column's
 * select listener, and setTime, lead into notifyTimeChanged, which turns the three selected
 * indexes back into AM/PM, hour and minute values. setTime goes the other way, mapping a Calendar
 * to indexes, so both must stay in step with the hour list from buildHourList.
 */
package com.evernote.ui.datetimepicker.materialcalendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obnevio.evertask.R
import java.util.Calendar

class HourPickView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet?
) : LinearLayout(mContext, attrs) {
    private val context: Context = mContext
    /**
     * 0 means 12-hour with an AM/PM column and 1 means 24-hour; buildHourList, notifyTimeChanged
     * and setTime all branch on it.
     */
    private var hourStyle = 0
    private var listener: OnTimePickedListener? = null
    /**
     * Index 0 is AM and 1 is PM, matching the Calendar.AM_PM values, so setTime can select by them
     * directly.
     */
    private val amPmLabels by lazy {
        listOf(
            context.getString(R.string.am_), context.getString(R.string.pm_)
        )
    }
    /**
     * The same list is reused: buildHourList clears and refills it, then hands it to the hour
     * column.
     */
    private val hourLabels = ArrayList<String>()

    interface OnTimePickedListener {
        fun onTimePicked(amOrPm: Int, hour: Int, minute: Int)
    }

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        // Inflation must come first, since every findViewById below, and setHourStyle, depend on
        // the merged children.
        LayoutInflater.from(context).inflate(R.layout.merge_time_pick_layout, this)
        (findViewById<View>(R.id.pv_am_pm) as PickerView).setCheckColor(
            resources.getColor(
                R.color.yxcommon_day_ff333333_5
            )
        )
        (findViewById<View>(R.id.pv_am_pm) as PickerView).setTextColor(
            resources.getColor(
                R.color.yxcommon_day_cccccc
            )
        )
        (findViewById<View>(R.id.pv_minute) as PickerView)
            .setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
        (findViewById<View>(R.id.pv_minute) as PickerView)
            .setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        (findViewById<View>(R.id.pv_hour) as PickerView).setCheckColor(
            resources.getColor(
                R.color.yxcommon_day_ff333333_5
            )
        )
        (findViewById<View>(R.id.pv_hour) as PickerView)
            .setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))

        // 联动由此处增加的Listener做
        (findViewById<View>(R.id.pv_am_pm) as PickerView).setOnSelectListener(AmPmSelectListener(this))
        (findViewById<View>(R.id.pv_hour) as PickerView).setOnSelectListener(HourSelectListener(this))
        (findViewById<View>(R.id.pv_minute) as PickerView).setOnSelectListener(MinuteSelectListener(this))

        // am、pm 列不循环
        (findViewById<View>(R.id.pv_am_pm) as PickerView).setLoop(false)
        // Starts in 12-hour mode, which also keeps the AM/PM column visible.
        setHourStyle(0)
        (findViewById<View>(R.id.pv_am_pm) as PickerView).setDataList(amPmLabels)
        (findViewById<View>(R.id.pv_hour) as PickerView).setDataList(buildHourList())
        (findViewById<View>(R.id.pv_minute) as PickerView)
            .setDataList(ArrayList<String>().apply {
                // Each index equals its minute value, so notifyTimeChanged and setTime use
                // selectedIndex as the minute without conversion.
                for (i in 0..59) {
                    add(String.format("%02d", i))
                }
            })
    }

    private fun buildHourList(): List<String> {
        hourLabels.clear()
        if (hourStyle == 1) {
            for (i in 0..23) {
                hourLabels.add(String.format("%02d", i))
            }
        } else {
            for (i in 1..12) {
                hourLabels.add(String.format("%02d", i))
            }
        }
        return hourLabels
    }

    /**
     * Example in 12-hour mode: hour index 11 ("12") with PM index 1 and minute index 5 reports (1,
     * 12, 5). The AM/PM index is passed even in 24-hour mode, where that column is hidden.
     */
    private fun notifyTimeChanged() {
        var hour = if (hourStyle == 0) {
            (findViewById<View>(R.id.pv_hour) as PickerView).selectedIndex + 1
        } else {
            (findViewById<View>(R.id.pv_hour) as PickerView).selectedIndex
        }
        val minute = (findViewById<View>(R.id.pv_minute) as PickerView).selectedIndex
        listener?.onTimePicked(
            (findViewById<View>(R.id.pv_am_pm) as PickerView).selectedIndex, hour, minute
        )
    }

    fun getHourStyle(): Int {
        return hourStyle
    }

    /**
     * The column listeners ignore the picked text and index, and recompute the time from all three
     * columns.
     */
    private class AmPmSelectListener(private val picker: HourPickView) :
        PickerView.OnPickerSelectListener {
        override fun onSelect(view: View, text: String, index: Int) {
            picker.notifyTimeChanged()
        }
    }

    private class HourSelectListener(private val picker: HourPickView) :
        PickerView.OnPickerSelectListener {
        override fun onSelect(view: View, text: String, index: Int) {
            picker.notifyTimeChanged()
        }
    }

    private class MinuteSelectListener(private val picker: HourPickView) :
        PickerView.OnPickerSelectListener {
        override fun onSelect(view: View, text: String, index: Int) {
            picker.notifyTimeChanged()
        }
    }

    /**
     * Example for 3:45 PM in 12-hour mode: AM_PM 1 selects PM, HOUR 3 selects index 2 ("03") and
     * minute 45 selects index 45. Noon and midnight give HOUR 0, which maps to index 11 ("12").
     * The method ends by notifying the listener.
     */
    fun setTime(calendar: Calendar) {
        if (hourStyle == 0) {
            val amOrPm = calendar[Calendar.AM_PM]
            (findViewById<View>(R.id.pv_am_pm) as PickerView).setSelected(amOrPm)
            val hour = calendar[Calendar.HOUR]
            // Calendar.HOUR 为 0 时对应列表中的 "12"
            (findViewById<View>(R.id.pv_hour) as PickerView).setSelected(if (hour == 0) 11 else hour - 1)
        } else {
            val hour = calendar[Calendar.HOUR_OF_DAY]
            (findViewById<View>(R.id.pv_hour) as PickerView).setSelected(hour)
        }
        val minute = calendar[Calendar.MINUTE]
        (findViewById<View>(R.id.pv_minute) as PickerView).setSelected(minute)
        notifyTimeChanged()
    }

    /**
     * Only 1 hides the AM/PM column; the hour column gets a freshly built list for the new mode.
     */
    fun setHourStyle(value: Int) {
        this.hourStyle = value
        (findViewById<View>(R.id.pv_am_pm) as PickerView).visibility = if (value == 1) GONE else VISIBLE
        (findViewById<View>(R.id.pv_hour) as PickerView).setDataList(buildHourList())
    }

    /**
     * Passing null stops callbacks, because notifyTimeChanged reaches the listener through a
     * null-checked call.
     */
    fun setOnSelectListener(listener: OnTimePickedListener?) {
        this.listener = listener
    }
}
