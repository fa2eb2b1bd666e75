/*
 * Closes the focus-times dialog, allowing state loss, when its view is clicked.
 */
package com.obnevio.task.tomato.dialog

import android.view.View

class FocusTimesDismissListener(
       val  dlg: FocusTimesPickerDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        dlg.dismissAllowingStateLoss()
    }
}
