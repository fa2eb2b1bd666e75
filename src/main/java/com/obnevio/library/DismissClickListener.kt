/*
 * Shared click listener that closes the dialog whichever button was pressed.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
