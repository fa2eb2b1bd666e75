/*
 * Dismisses the TimePaymentDialog it holds whenever the close button is clicked.
 */
package com.obnevio.vip.ui.dialog

import android.view.View

internal class TimePaymentCloseListener(private val dialog: TimePaymentDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
