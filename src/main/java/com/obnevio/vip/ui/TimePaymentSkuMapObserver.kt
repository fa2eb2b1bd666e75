package com.obnevio.vip.ui

import androidx.lifecycle.Observer

/**
 * Observer the discount badges to display
 */
class TimePaymentSkuMapObserver(private val activity: TimePaymentActivity) :
    Observer<HashMap<String, String>> {

    override fun onChanged(t: HashMap<String, String>) {
        // Keys are matched by the adapter; the map is passed as is.
        activity.getSkuAdapter()?.setDiscountBadges(t)
    }
}
