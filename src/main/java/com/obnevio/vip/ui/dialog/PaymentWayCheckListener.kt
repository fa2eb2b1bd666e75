/*
 * Writes the payment way chosen in the radio group into the dialog's view model.
 */
package com.obnevio.vip.ui.dialog

import android.widget.RadioGroup
import com.obnevio.evertask.R
import app.privilege.PayChannel as PaymentWay

internal class PaymentWayCheckListener(private val dialog: TimePaymentDialog) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        // Only the WeChat button maps to WX_PAY; any other id, including -1 when the group is
        // cleared, selects ALI_PAY.
        if (checkedId == R.id.time_payment_cb_wechat) {
            dialog.timePaymentViewModel.payChannel.value = PaymentWay.WX_PAY
        } else {
            dialog.timePaymentViewModel.payChannel.value = PaymentWay.ALI_PAY
        }
    }
}
