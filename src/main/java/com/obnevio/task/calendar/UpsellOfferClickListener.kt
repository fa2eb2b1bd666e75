/*
 * On click, records the accepted upsell under its offer code and opens the payment screen with
 * that code in the OfferCode extra.
 */
package com.obnevio.task.calendar

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.vip.ui.TimePaymentActivity

internal class UpsellOfferClickListener(
    private val fragment: CalendarFragment,
    private val offerCode: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker.trackEvent(
            "paywall",
            "accepted_upsell",
            offerCode,
            null
        )
        // Skipped when there is no host activity, though the tracking call above has already run.
        fragment.mActivity?.let {
            val intent = Intent(it, TimePaymentActivity::class.java)
            intent.putExtra("OfferCode", offerCode)
            it.startActivity(intent)
        }
    }
}
