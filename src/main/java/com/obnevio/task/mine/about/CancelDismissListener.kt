/*
 * Closes the dialog whose button was pressed, whichever button index it reports.
 */
package com.obnevio.task.mine.about

import android.content.DialogInterface

internal object CancelDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
