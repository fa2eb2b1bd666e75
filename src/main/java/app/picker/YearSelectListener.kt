/*
 * Parses the picked wheel text into selectedYear; null or non-numeric text is caught and logged,
 * and the previous year stays in place.
 */
package app.picker

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class YearSelectListener(private val owner: DatePickerPopup, checkColor: Int, textColor: Int, lineColor: Int) : PickerView.OnPickerSelectListener {
    override fun onSelect(view: View?, s: String?, i: Int) {
        try {
            val year = s!!.toInt()
            this.owner.selectedYear = year
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
