/*
 * Keeps the dialog's month in step with the month picker by storing the picker position, so label
 * "01" becomes 0 and "12" becomes 11.
 */
package app.datepicker.dialog

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class MonthSelectListener(
        private val owner: YearMonthPickerDialog
) : PickerView.OnPickerSelectListener {

    override fun onSelect(view: View?, text: String?, position: Int) {
        try {
            owner.selectedMonth = position
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
