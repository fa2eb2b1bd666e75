/*
 * Runs the dialog's optional action, if any, then dismisses it, allowing state loss.
 */
package com.obnevio.vip.ui.dialog

import android.view.View

internal class PayResultActionListener(private val dialog: PayResultDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.params.action?.invoke()
        dialog.dismissAllowingStateLoss()
    }
}
