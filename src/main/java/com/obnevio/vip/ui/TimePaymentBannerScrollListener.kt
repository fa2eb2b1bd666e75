package com.obnevio.vip.ui

import androidx.viewpager2.widget.ViewPager2
import com.obnevio.evertask.R
import app.listener.ChangeListener

/**
 * Stops the banner auto-switch while the state is on and restarts it after 3 seconds otherwise
 */
class TimePaymentBannerScrollListener(private val activity: TimePaymentActivity) : ChangeListener {

    override fun onStateChanged(enable: Boolean) {
        if (enable) {
            // While enabled, pending auto-switch posts are removed so the banner stays put.
            activity.findViewById<ViewPager2>(R.id.banner_view_pager2)
                .removeCallbacks(activity.getBannerRunnable())
        } else {
            // The same runnable must be returned each time, or removeCallbacks cannot cancel it;
            // 3000 ms delay before resuming.
            activity.findViewById<ViewPager2>(R.id.banner_view_pager2).postDelayed(
                activity.getBannerRunnable(),
                3000L
            )
        }
    }
}
