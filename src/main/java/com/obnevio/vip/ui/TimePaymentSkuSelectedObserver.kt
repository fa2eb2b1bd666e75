/*
 * Observer that, on each selected-sku change, has the view model update the pay type and then has
 * the activity refresh its price description.
 */
package com.obnevio.vip.ui

import androidx.lifecycle.Observer
import com.obnevio.vip.bean.TimeSkuDetail

/**
 * Handle sku selection
 */
class TimePaymentSkuSelectedObserver(private val activity: TimePaymentActivity) :
    Observer<TimeSkuDetail> {

    override fun onChanged(t: TimeSkuDetail) {
        activity.viewModel.updatePayType()
        activity.updatePriceDescription()
    }
}
