/*
 * Confirm-button listener that logs click_unsubscribe_confirm with the offer code, or an empty
 * label when it is null. It then asks the view model to cancel auto-renewal and dismisses the
 * dialog.
 */
package com.obnevio.vip.ui

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker

class OrderHistoryUnsubscribeConfirmListener(private val activity: OrderHistoryActivity) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val offerCode = activity.offerCode ?: ""
        Tracker.trackEvent(
            "payment",
            "click_unsubscribe_confirm",
            offerCode,
            null
        )
        activity.viewModel.cancelAutoRenewal()
        dialog.dismiss()
    }
}
