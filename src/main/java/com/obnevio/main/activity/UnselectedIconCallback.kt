/*
 * Glide target for the unselected-state entrance icon. A loaded drawable is handed to the main tab
 * view, which stores it as p2's unselected icon and may apply it during a tab switch. A failure is
 * logged.
 */
package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import logging.Logger2
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition

/**
 * 未选中时icon回调
 */
class UnselectedIconCallback(private val activity: MainActivity):ImageTarget<Drawable>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "entranceIcon: unselectedUrl loadFailed errorDrawable = $errorDrawable")
        }
        // A failed unselected icon still resets p2 to its resource icons, the same fallback the
        // selected callback uses.
        activity.mMainTabView.refreshSelectedTabIcon()
    }

    override fun onResourceReady(resource: Drawable,
                   transition: ImageTransition<in Drawable>?) {
        activity.mMainTabView.setUnselectedEverhubNewIcon(resource as Drawable)
    }
}
