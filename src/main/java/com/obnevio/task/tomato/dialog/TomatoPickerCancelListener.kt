/*
 * Closes the picker dialog, allowing state loss, when Cancel is clicked.
 */
package com.obnevio.task.tomato.dialog

import android.view.View

class TomatoPickerCancelListener(
       val  dlg: TomatoPickerDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        dlg.dismissAllowingStateLoss()
    }
}
