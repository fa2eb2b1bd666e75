/*
 * Dismisses the pay result dialog on any click, allowing state loss.
 */
package com.obnevio.vip.ui.dialog

import android.view.View

internal class PayResultCloseListener(private val dialog: PayResultDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismissAllowingStateLoss()
    }
}
