/*
 * Click listener that logs a payment click_unsubscribe event, using an empty label when the offer
 * code is null, and then opens the activity's cancel-renewal dialog.
 */
package com.obnevio.vip.ui

import android.view.View
import com.evernote.client.tracker.Tracker

class OrderHistoryUnsubscribeClickListener(
    private val activity: OrderHistoryActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val offerCode = activity.offerCode ?: ""
        Tracker.trackEvent("payment", "click_unsubscribe", offerCode, null)
        activity.showCancelRenewalDialog()
    }
}
