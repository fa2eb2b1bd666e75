/*
 * Reacts to a saved collect image by showing a short "saved" toast and tracking a "save_item"
 * event. A screenshot is reported as "screenshot" whatever its mode. Other images map PHOTO to
 * "original" and DOCUMENT to "cleaned", and any other mode throws IllegalStateException.
 */
package com.evernote.android.collect.gallery

import android.widget.Toast
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.image.CollectImageMode
import com.obnevio.evertask.R
import app.collect.CollectImage
import io.reactivex.functions.Consumer
import analytics.CollectEvent

internal class ImageSavedConsumer(private val fragment: CollectGalleryFragment) : Consumer<CollectImage> {
    override fun accept(image: CollectImage) {
        Toast.makeText(fragment.activity, R.string.collect_image_saved_text, Toast.LENGTH_SHORT).show()
        CollectManager.requireInstance().trackEvent(CollectEvent("save_item", when {
            image.isScreenshot -> "screenshot"
            else -> when (image.mode) {
                CollectImageMode.PHOTO -> "original"
                CollectImageMode.DOCUMENT -> "cleaned"
                else -> error("not implemented")
            }
        }))
    }
}
