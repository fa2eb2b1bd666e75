/*
 * Handles the upgrade button click in TimePaymentActivity and picks one of three outcomes. When
 * the activity cannot show the recurring checkbox, the click goes straight to onUpgradeClick.
 */
package com.obnevio.vip.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.obnevio.evertask.R

internal class PaymentButtonClickListener(private val activity: TimePaymentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (TimePaymentActivity.canShowRecurringCheckbox(activity)) {
            // When the checkbox is shown, a true loading value opens YXAutoRenewalDialog, whose
            // callback continues to onUpgradeClick. A null or false value shows the terms toast
            // instead.
            if ((activity.viewModel.loading.value as? Boolean) == true) {
                YXAutoRenewalDialog(activity) { TimePaymentActivity.onUpgradeClick(activity) }.show()
            } else {
                val dialog = CustomToastDialog(activity, R.string.toast_check_terms)
                if (!dialog.isShowing) {
                    dialog.show()
                    // The toast dialog is passed to CustomToastDialogDismissTask, which is posted
                    // on the main looper to run after 2000 ms.
                    Handler(Looper.getMainLooper()).postDelayed(CustomToastDialogDismissTask(dialog), 2000L)
                }
            }
        } else {
            TimePaymentActivity.onUpgradeClick(activity)
        }
    }
}
