/*
 * Closes the picker dialog, allowing state loss, when the root layout is clicked.
 */
package com.obnevio.task.tomato.dialog

import android.view.View

class TomatoPickerDismissListener(
       val  dlg: TomatoPickerDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        dlg.dismissAllowingStateLoss()
    }
}
