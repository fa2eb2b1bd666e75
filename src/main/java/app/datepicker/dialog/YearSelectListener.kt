/*
 * Keeps the dialog's year in step with the year picker by parsing the selected label; a null or
 * non-numeric label is printed and leaves selectedYear unchanged.
 */
package app.datepicker.dialog

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class YearSelectListener(
        private val owner: YearMonthPickerDialog
) : PickerView.OnPickerSelectListener {

    override fun onSelect(view: View?, text: String?, position: Int) {
        try {
            val selectedYear: Int = text!!.toInt()
            owner.selectedYear = selectedYear
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
