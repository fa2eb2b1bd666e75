/*
 * Reacts to a SKU pick in the list adapter. It updates the shared selection state and the upgrade
 * button text and, for paid SKUs, sends a tracking event.
 */
package com.obnevio.vip.ui

import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.vip.adapter.SkuListAdapter

class SkuSelectionListener internal constructor(private val activity: TimePaymentActivity) : SkuListAdapter.SkuSelectListener {
    override fun onSkuSelected(index: Int, isAutoRenew: Boolean, isYear: Boolean, isFreeTrial: Boolean) {
        val skuDetails = activity.viewModel.skuDetails.value
        // Only the item at index stays selected, so index 1 in a list of three gives false, true,
        // false, and an out-of-range index deselects all. Assigning the same list back to the
        // LiveData notifies its observers even though the items were changed in place.
        if (skuDetails != null && skuDetails.isNotEmpty()) {
            skuDetails.withIndex().forEach { (itemIndex, sku) ->
                sku.selected = itemIndex == index
            }
            activity.viewModel.skuDetails.value = skuDetails
        }
        
        // Free trial SKUs only change the button label and send no event.
        if (isFreeTrial) {
            val upgradeNowButton = activity.findViewById<TextView>(R.id.upgrade_now)
            upgradeNowButton.text = activity.getString(R.string.title_profile_try_premium_now)
        } else {
            val upgradeNowButton = activity.findViewById<TextView>(R.id.upgrade_now)
            upgradeNowButton.text = activity.getString(R.string.title_profile_upgrade_premium_now)
            
            // The two flags choose one of four event names, and a monthly one-time purchase falls
            // to the else branch.
            val eventName = when {
                isAutoRenew && isYear -> "click_premium_year_auto_renew"
                isAutoRenew && !isYear -> "click_premium_month_auto_renew"
                !isAutoRenew && isYear -> "click_premium_year_single"
                else -> "click_premium_month_single"
            }
            
            // A null offer code is sent as a single space.
            Tracker.trackEvent(
                "payment", 
                eventName, 
                activity.offerCode ?: " ", 
                null
            )
        }
    }
}
