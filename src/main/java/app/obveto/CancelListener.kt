/*
 * Does nothing when a dialog using it is cancelled.
 */
package app.obveto

import android.content.DialogInterface

object CancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {

    }
}
