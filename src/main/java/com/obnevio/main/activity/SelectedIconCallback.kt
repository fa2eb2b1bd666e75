/*
 * Glide target for the selected-state entrance icon. A loaded drawable is handed to the main tab
 * view, which stores it as p2's selected icon. On a failure the error is logged and p2 falls back
 * to its resource icons through refreshSelectedTabIcon.
 */
package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import logging.Logger2
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition

//选中后icon
class SelectedIconCallback(private val activity: MainActivity):ImageTarget<Drawable>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "entranceIcon: selectedUrl loadFailed errorDrawable = $errorDrawable")
        }
        activity.mMainTabView.refreshSelectedTabIcon()
    }

    override fun onResourceReady(resource: Drawable,
                   transition: ImageTransition<in Drawable>?) {
        activity.mMainTabView.setSelectedEverhubNewIcon(resource as Drawable)
    }
}
