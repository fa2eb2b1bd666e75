/*
 * Closes the popup, then passes the stored year and zero-based month to onConfirm, if set.
 */
package app.picker

import android.view.View

internal class PickerCommitListener(private val owner: DatePickerPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.popup.dismiss()
        owner.onConfirm?.invoke(owner.selectedYear, owner.selectedMonth)
    }
}
