/*
 * Dialog button listener that logs a payment click_thinking event with the activity's offer code
 * and then dismisses the dialog.
 */
package com.obnevio.vip.ui

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker

class OrderHistoryThinkingClickListener(private val activity: OrderHistoryActivity) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null offer code is sent as an empty label.
        val offerCode = activity.offerCode ?: ""
        Tracker.trackEvent("payment", "click_thinking", offerCode, null)
        dialog.dismiss()
    }
}
