/*
 * Closes the contact dialog when its confirm button is pressed, ignoring the button index.
 */
package com.obnevio.task.mine.about

import android.content.DialogInterface

internal object ContactDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
