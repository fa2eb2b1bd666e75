/*
 * Shows a full-screen, transparent popup with a year wheel (1970 to 2200) and a month wheel (01 to
 * 12), each beside a fixed unit label, with the wheel block placed under the anchor view. The
 * wheel listeners write scrolled values into selectedYear and selectedMonth. The commit button
 * dismisses the popup and hands those two fields to onConfirm; the cancel button and taps on the
 * root view only dismiss. Months are carried as zero-based Calendar.MONTH positions throughout.
 */
package app.picker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.evertask.R
import java.util.Calendar

/**
 * Popup for picking a year and a month, shown below the anchor view.
 */
class DatePickerPopup(private val context: Context,
                      private val anchorView: View,
                      val onConfirm: ((year: Int, month: Int) -> Unit)?,
                      internal val onDismissed: (() -> Unit)?) {

    /**
     * Full-screen window; the listener classes call dismiss on it directly, and each dismissal
     * runs onDismissed through PickerDismissListener.
     */
    internal lateinit var popup: PopupWindow
    private lateinit var yearPicker: PickerView
    private lateinit var monthPicker: PickerView
    private lateinit var yearUnitPicker: PickerView
    private lateinit var monthUnitPicker: PickerView
    /**
     * Written by YearSelectListener and read by PickerCommitListener; holds the year itself, not a
     * wheel index.
     */
    internal var selectedYear: Int = 0
    /**
     * Zero-based month on the same scale as Calendar.MONTH, so the wheel entry "01" maps to 0.
     */
    internal var selectedMonth: Int = 0
    private val years: ArrayList<String> = arrayListOf()
    private val months: ArrayList<String> = arrayListOf()

    init {
        popup = PopupWindow(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar_year_month_pick_layout, null)
        popup.contentView = view
        // The popup covers the whole window with a transparent background, so taps beside the
        // wheel block land on the root view and reach PickerOutsideClickListener.
        popup.width = WindowManager.LayoutParams.MATCH_PARENT
        popup.height = WindowManager.LayoutParams.MATCH_PARENT
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isFocusable = true
        popup.isOutsideTouchable = true

        yearPicker = view.findViewById(R.id.pv_year) //年份选择滚轮
        monthPicker = view.findViewById(R.id.pv_month) //月份选择滚轮

        yearUnitPicker = view.findViewById(R.id.pv_year_unit) //年份单位滚轮
        monthUnitPicker = view.findViewById(R.id.pv_month_unit) //月份单位滚轮

        yearPicker.apply {
            setCheckColor(context.resources.getColor(R.color.evertime_color_1f1f26))
            setTextColor(context.resources.getColor(R.color.evertime_color_40404d))
            setLineColor(context.resources.getColor(R.color.evertime_color_divider))
            setOnSelectListener(YearSelectListener(this@DatePickerPopup, R.color.evertime_color_1f1f26,
                R.color.evertime_color_40404d, R.color.evertime_color_divider))
        }

        monthPicker.apply {
            setCheckColor(context.resources.getColor(R.color.evertime_color_1f1f26))
            setTextColor(context.resources.getColor(R.color.evertime_color_40404d))
            setLineColor(context.resources.getColor(R.color.evertime_color_divider))
            setOnSelectListener(MonthSelectListener(this@DatePickerPopup, R.color.evertime_color_1f1f26,
                R.color.evertime_color_40404d, R.color.evertime_color_divider))
        }

        yearUnitPicker.apply {
            setCheckColor(context.resources.getColor(R.color.evertime_color_1f1f26))
            setTextColor(context.resources.getColor(R.color.evertime_color_40404d))
            setLineColor(context.resources.getColor(R.color.evertime_color_divider))
            // Unit wheels hold a single label and do not loop, so they act as static captions
            // beside the value wheels.
            setDataList(arrayListOf(resources.getString(R.string.pick_date_year_unit)))
            setLoop(false)
        }
        monthUnitPicker.apply {
            setCheckColor(context.resources.getColor(R.color.evertime_color_1f1f26))
            setTextColor(context.resources.getColor(R.color.evertime_color_40404d))
            setLineColor(context.resources.getColor(R.color.evertime_color_divider))
            setDataList(arrayListOf(resources.getString(R.string.pick_date_month_unit)))
            setLoop(false)
        }

        popup.setOnDismissListener(PickerDismissListener(this))

        view.findViewById<View>(R.id.cancel).setOnClickListener(PickerCancelListener(this))
        view.setOnClickListener(PickerOutsideClickListener(this))
        view.findViewById<View>(R.id.ll_pick)?.let { pickLayout ->
            val layoutParams = pickLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Pushes the wheel block down by the anchor's bottom edge so it appears under the
            // anchor inside the full-screen popup.
            layoutParams.topMargin = anchorView.bottom
            pickLayout.layoutParams = layoutParams
        }
        view.findViewById<View>(R.id.btn_commit).setOnClickListener(PickerCommitListener(this))
        //初始化年份选择滚轮数据
        years.clear()
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        val currentMonth = now.get(Calendar.MONTH)
        // 231 entries in ascending order, so a year's index is the year minus 1970;
        // selectYearMonth finds it through indexOf.
        for (i in 1970..2200) {
            years.add(i.toString())
        }
        yearPicker.setDataList(years)
        //初始化月份选择滚轮数据
        months.clear()
        for (i in 1..12) {
            // Zero-padded labels in order, so list index equals Calendar.MONTH: index 2 shows
            // "03".
            val monthStr = String.format("%02d", i)
            months.add(monthStr)
        }
        monthPicker.setDataList(months)
        //设置默认选择年份月份
        selectYearMonth(currentYear, currentMonth)
        // Stored directly so that committing without touching a wheel reports the current year and
        // month.
        selectedYear = currentYear
        selectedMonth = currentMonth
    }

    /**
     * The year must lie in 1970..2200 for indexOf to find it, and month is used directly as a
     * zero-based index into months.
     */
    fun selectYearMonth(year: Int, month: Int) {
        val yearIndex: Int = years.indexOf(year.toString())
        yearPicker.setSelected(yearIndex)
        monthPicker.setSelected(month)
    }

    /**
     * Reads year and month from the Calendar built for l, moves both wheels there, and shows the
     * popup below the anchor only if it is not already showing, so repeated calls just move the
     * wheels.
     */
    fun showAtTime(l: Long) {
        val c: Calendar = android.support.v4.media.a_2.calendarAt("calendar", l)
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        this.selectYearMonth(year, month)
        if (!popup.isShowing) {
            popup.showAsDropDown(anchorView)
        }
    }
}
