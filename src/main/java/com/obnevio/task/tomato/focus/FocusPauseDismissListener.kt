/*
 * Stateless dialog button handler that only closes the dialog it belongs to.
 */
package com.obnevio.task.tomato.focus

import android.content.DialogInterface

internal object FocusPauseDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
