package com.evernote.ui.gallery

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Kept in the tag of a gallery page view: the page's position and whether its image is still
 * loading (read and written under the holder's lock).
 */
class GalleryViewHolder2(
    val position: Int,
    val imageView: SubsamplingScaleImageView
) {
    @Volatile var isLoading: Boolean = true
}
