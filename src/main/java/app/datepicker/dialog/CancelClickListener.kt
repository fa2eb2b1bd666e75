/*
 * Closes the owning picker dialog when the cancel view is clicked, without calling its confirm
 * callback.
 */
package app.datepicker.dialog

import android.view.View

internal class CancelClickListener(
        private val owner: YearMonthPickerDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.dialog.dismiss()
    }

}
