/*
 * Dismisses the popup when a tap reaches its transparent root view.
 */
package app.picker

import android.view.View

internal class PickerOutsideClickListener(private val owner: DatePickerPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.popup.dismiss()
    }
}
