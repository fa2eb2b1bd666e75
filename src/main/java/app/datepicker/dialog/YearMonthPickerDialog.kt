/*
 * Builds a year-and-month picker dialog from a layout with two value pickers, two single-label
 * unit pickers, and cancel and commit buttons. The constructor fills the years 1970 to 2200 and
 * the months "01" to "12", then selects today's date. Select listeners write the choice back into
 * selectedYear and selectedMonth, which the commit listener reads when it calls onConfirm.
 */
package app.datepicker.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.evertask.R
import java.util.Calendar

class YearMonthPickerDialog(
        context: Context,
        @LayoutRes layoutResId: Int = R.layout.dialog_year_pick_layout,
        @StyleRes themeResId: Int = R.style.date_picker_dialog,
        @ColorRes checkColor: Int = R.color.yxcommon_day_ff333333_5,
        @ColorRes textColor: Int = R.color.yxcommon_day_cccccc,
        @ColorRes lineColor: Int = R.color.yxcommon_day_3380829A,
        onConfirm: ((selectedYear: Int, selectedMonth: Int) -> Unit)? = null
) {

    private val years = mutableListOf<String>()
    private val months = mutableListOf<String>()

    /**
     * The commit listener calls this after dismissal with the year and the zero-based month; when
     * it is null, commit only closes the dialog.
     */
    val onConfirm: ((selectedYear: Int, selectedMonth: Int) -> Unit)?

    internal val dialog: Dialog = Dialog(context, themeResId).apply {
        setContentView(layoutResId)
        setCanceledOnTouchOutside(false)
    }

    /**
     * These lookups work only because dialog is declared above them: Kotlin runs property
     * initialisers in declaration order, so setContentView has already run.
     */
    private val pvYear: PickerView = dialog.findViewById(R.id.pv_year)
    private val pvMonth: PickerView = dialog.findViewById(R.id.pv_month)
    private val pvYearUnit: PickerView = dialog.findViewById(R.id.pv_year_unit)
    private val pvMonthUnit: PickerView = dialog.findViewById(R.id.pv_month_unit)

    /**
     * The year is the calendar year. The month is the picker position 0 to 11, the same numbering
     * as Calendar.MONTH. Both are overwritten with today's date at the end of init.
     */
    internal var selectedYear: Int = 0
    internal var selectedMonth: Int = 0

    init {
        this.onConfirm = onConfirm

        pvYear.apply {
            setCheckColor(context.resources.getColor(checkColor))
            setTextColor(context.resources.getColor(textColor))
            setLineColor(context.resources.getColor(lineColor))
            setOnSelectListener(
                    YearSelectListener(this@YearMonthPickerDialog)
            )
        }

        pvMonth.apply {
            setCheckColor(context.resources.getColor(checkColor))
            setTextColor(context.resources.getColor(textColor))
            setLineColor(context.resources.getColor(lineColor))
            setOnSelectListener(
                    MonthSelectListener(this@YearMonthPickerDialog)
            )
        }

        pvYearUnit.apply {
            setCheckColor(context.resources.getColor(checkColor))
            setTextColor(context.resources.getColor(textColor))
            setLineColor(context.resources.getColor(lineColor))
            setDataList(mutableListOf(resources.getString(R.string.task_setup_year)))
            setLoop(false)
        }

        pvMonthUnit.apply {
            setCheckColor(context.resources.getColor(checkColor))
            setTextColor(context.resources.getColor(textColor))
            setLineColor(context.resources.getColor(lineColor))
            setDataList(mutableListOf(resources.getString(R.string.task_setup_month)))
            setLoop(false)
        }

        dialog.findViewById<View>(R.id.cancel).setOnClickListener(
                CancelClickListener(this@YearMonthPickerDialog)
        )

        dialog.findViewById<View>(R.id.btn_commit).setOnClickListener(
                CommitClickListener(this@YearMonthPickerDialog)
        )

        years.clear()

        var firstYear = 1970

        val calendar = Calendar.getInstance()
        var curYear = calendar.get(Calendar.YEAR)
        var curMonth = calendar.get(Calendar.MONTH)

        // The range is 1970..2200 inclusive, because + binds tighter than .., which gives 231
        // entries; a year's index is year - 1970, so 2024 sits at 54.
        for (i in firstYear..2199 + 1) {
            years.add(i.toString())
        }
        pvYear.setDataList(years)

        months.clear()
        for (i in 1..12) {
            val month = String.format("%02d", i)
            months.add(month)
        }
        pvMonth.setDataList(months)

        // Calendar.MONTH is already zero-based, so curMonth serves directly as the month picker
        // position.
        updatePickers(curYear, curMonth)

        selectedYear = curYear
        selectedMonth = curMonth
    }

    /**
     * The year is found by looking up its text in years, so a year outside 1970 to 2200 passes -1
     * to setSelected. The month is used directly as a position and is expected to be 0 to 11.
     */
    fun updatePickers(year: Int, month: Int) {
        val yearIdx = years.indexOf(year.toString())
        pvYear.setSelected(yearIdx)
        pvMonth.setSelected(month)
    }

    /**
     * Safe to call while the dialog is open: the pickers move to the new date and the show call is
     * skipped.
     */
    fun show(year: Int, month: Int) {
        updatePickers(year, month)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

}
