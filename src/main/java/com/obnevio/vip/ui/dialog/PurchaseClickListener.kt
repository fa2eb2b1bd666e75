/*
 * Reports the current payment way to the dialog's listener, defaulting to ALI_PAY; with no
 * listener nothing happens.
 */
package com.obnevio.vip.ui.dialog

import android.view.View
import app.privilege.PayChannel as PaymentWay

internal class PurchaseClickListener(private val dialog: TimePaymentDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.listener?.onClickPayment(dialog.timePaymentViewModel.payChannel.value ?: PaymentWay.ALI_PAY)
    }
}
