/*
 * Dismisses the owning dialog first, then passes its current selectedYear and zero-based
 * selectedMonth to onConfirm if one was given.
 */
package app.datepicker.dialog

import android.view.View

internal class CommitClickListener(
        private val owner: YearMonthPickerDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.dialog.dismiss()
        owner.onConfirm?.invoke(owner.selectedYear, owner.selectedMonth)
    }

}
