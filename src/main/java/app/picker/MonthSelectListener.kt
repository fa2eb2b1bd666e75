/*
 * Stores the picked wheel position in selectedMonth; position 0 is "01", matching the zero-based
 * Calendar.MONTH the popup uses.
 */
package app.picker

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class MonthSelectListener(private val owner: DatePickerPopup, checkColor: Int, textColor: Int, lineColor: Int) : PickerView.OnPickerSelectListener {
    override fun onSelect(view: View?, s: String?, i: Int) {
        try {
            this.owner.selectedMonth = i
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
