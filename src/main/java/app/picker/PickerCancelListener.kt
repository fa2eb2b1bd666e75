/*
 * Closes the popup without confirming; onDismissed still runs.
 */
package app.picker

import android.view.View

internal class PickerCancelListener(private val owner: DatePickerPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.popup.dismiss()
    }
}
