/*
 * Clears the controller's stored dialog and strategy on any dismissal, so a later showAlert builds
 * a new dialog.
 */
package app.calvafen

import android.content.DialogInterface

internal object CalvafenDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        CalvafenOfferController.clearDialog(null)
        CalvafenOfferController.clearStrategy(null)
    }
}
