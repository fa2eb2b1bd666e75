/*
 * Reacts to a new sku list by setting the upgrade button text, publishing the selected sku to the
 * view model, refreshing the sku adapter and enabling the upgrade container. The selection is the
 * first sku flagged selected. A free-trial selection switches the button to the try-now string and
 * records a free-trial event through TimePaymentTrackLambda.
 */
package com.obnevio.vip.ui

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.obnevio.vip.bean.TimeSkuDetail
import app.util2.Utils

/**
 * Observe sku details and handle the layout logic
 */
class TimePaymentSkuObserver(private val activity: TimePaymentActivity) :
    Observer<List<TimeSkuDetail>> {

    override fun onChanged(skuDetails: List<TimeSkuDetail>) {
        val selection = skuDetails.firstOrNull { it.selected }

        if (selection != null && selection.isFreeTrialSku()) {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_try_premium_now)
            Utils.trackFreeTrialEvent(TimePaymentTrackLambda(activity))
        } else {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_upgrade_premium_now)
        }

        // Publish the first selected sku and scroll the list to it
        if (skuDetails.isNotEmpty()) {
            // Index stays 0 when no sku is flagged, so the list scrolls to the top and selectedSku
            // keeps its previous value. For example, flags [false, true, true] publish the second
            // sku and scroll to position 1.
            var index = 0
            for ((i, it) in skuDetails.withIndex()) {
                if (it.selected) {
                    index = i
                    activity.viewModel.selectedSku.value = it
                    break
                }
            }
            activity.findViewById<RecyclerView>(R.id.sku_list)?.smoothScrollToPosition(index)
        } else {
            // An empty list publishes a default TimeSkuDetail in place of the previous selection.
            activity.viewModel.selectedSku.value = TimeSkuDetail()
        }
        activity.getSkuAdapter()?.setSkuDetails(skuDetails)

        // The upgrade container accepts taps only while there is at least one sku.
        activity.findViewById<LinearLayout>(R.id.upgrade_now_container).isEnabled =
            skuDetails.isNotEmpty()
    }
}
