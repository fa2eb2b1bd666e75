/*
 * Marks the dialog as cancelled and closes it, so onResult receives BUTTON_CANCEL.
 */
package app.picker

import android.view.View

internal class OperationCancelListener(private val dialog: OperationDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.action = BUTTON_CANCEL
        dialog.selected = BUTTON_CANCEL
        dialog.dismiss()
    }
}
