/*
 * LiveData observer that keeps the banner area in sync with the banner list. A non-empty list
 * stores its size in bannerCount, passes the banners to the adapter if one exists, and shows the
 * container.
 */
package com.obnevio.vip.ui

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.evertask.R
import com.obnevio.vip.bean.TimeBanner as Banner
import com.obnevio.vip.ui.view.AdFrameLayout

/**
 * Observer to handle banner
 */
class TimePaymentBannerObserver(private val activity: TimePaymentActivity) : Observer<List<Banner>> {

    override fun onChanged(t: List<Banner>) {
        if (t.isNotEmpty()) {
            activity.bannerCount = t.size
            activity.getBannerAdapter()?.setBanners(t)
            activity.findViewById<AdFrameLayout>(R.id.banner_view_pager2_container).visibility =
                View.VISIBLE
        } else {
            // An empty list only hides the container and leaves bannerCount and the adapter's
            // banners as they were.
            activity.findViewById<AdFrameLayout>(R.id.banner_view_pager2_container).visibility =
                View.GONE
        }
    }
}
