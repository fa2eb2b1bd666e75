package com.obnevio.home.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Shows the promotion banner icon in the header's tier icon view; when the banner image cannot be
 * loaded the plain tier icon is shown instead.
 */
class PromotionBannerListener(
    private val headerView: HomeHeaderView,
    private val iconView: ImageView
) : DrawableImageViewTarget(iconView) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        headerView.updateTireIcon(iconView, false)
    }
}
