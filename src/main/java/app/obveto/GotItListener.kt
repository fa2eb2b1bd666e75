/*
 * Dismisses the attached dialog; RequestJoinListener uses it for its confirmation button.
 */
package app.obveto

import android.content.DialogInterface

object GotItListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
