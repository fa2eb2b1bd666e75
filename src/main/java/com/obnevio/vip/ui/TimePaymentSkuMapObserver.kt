/*
 * LiveData observer that passes each string-keyed map of discount badges to the activity's sku
 * adapter, and is skipped when no adapter is returned.
 */
package com.obnevio.vip.ui

import androidx.lifecycle.Observer
import com.obnevio.vip.bean.SkuDiscountBadge

/**
 * Observer the discount badges to display
 */
class TimePaymentSkuMapObserver(private val activity: TimePaymentActivity) :
    Observer<HashMap<String, SkuDiscountBadge>> {

    override fun onChanged(t: HashMap<String, SkuDiscountBadge>) {
        activity.getSkuAdapter()?.setDiscountBadges(t)
    }
}
