/*
 * Marks the dialog as closed by OK, so its dismiss listener reports the chosen scope.
 */
package app.picker

import android.view.View

internal class OperationOkListener(private val dialog: OperationDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.action = BUTTON_OK
        dialog.dismiss()
    }
}
