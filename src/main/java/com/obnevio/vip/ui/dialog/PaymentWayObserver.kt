/*
 * Forwards each payChannel change to updatePaymentSelection, cast to PaymentWay or null.
 */
package com.obnevio.vip.ui.dialog

import androidx.lifecycle.Observer
import app.privilege.PayChannel as PaymentWay

internal class PaymentWayObserver(private val dialog: TimePaymentDialog) : Observer<Any?> {
    override fun onChanged(payChannel: Any?) {
        dialog.updatePaymentSelection(payChannel as PaymentWay?)
    }
}
