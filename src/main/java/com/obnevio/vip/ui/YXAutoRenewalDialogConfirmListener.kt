/*
 * Confirm click listener that runs the dialog's callback if one is set, then dismisses the dialog.
 */
package com.obnevio.vip.ui

import android.view.View

class YXAutoRenewalDialogConfirmListener(private val dialog: YXAutoRenewalDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.callback?.invoke()
        dialog.dismiss()
    }
}
