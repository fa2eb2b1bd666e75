package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import logging.Logger2
import switchAccountDisabled.ImageTarget
import uiHandler.ImageTransition

//选中后icon
class SelectedIconCallback(private val activity: MainActivity):ImageTarget() {
    /**
     * A failed load is logged and the selected tab icon is refreshed, same as the unselected
     * callback.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "entranceIcon: selectedUrl loadFailed errorDrawable = $errorDrawable")
        }
        activity.mMainTabView.refreshSelectedTabIcon()
    }

    override fun onResourceReady(resource: Any,
                   transition: ImageTransition?) {
        // The result is cast to Drawable; a different resource type throws.
        activity.mMainTabView.setSelectedEverhubNewIcon(resource as Drawable)
    }
}
