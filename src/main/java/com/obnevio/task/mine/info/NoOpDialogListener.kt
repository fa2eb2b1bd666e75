/*
 * Shared stateless dialog listener that ignores every button press.
 */
package com.obnevio.task.mine.info

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
