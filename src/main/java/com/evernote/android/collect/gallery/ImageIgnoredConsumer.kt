package com.evernote.android.collect.gallery

import analytics.CollectEvent
import app.collect.CollectImage
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage
import io.reactivex.functions.Consumer

/**
 * Keeps an ignored image for undo, offers the undo bar with the number of images ignored so far
 * and tracks the ignore by image kind.
 */
internal class ImageIgnoredConsumer(private val fragment: CollectGalleryFragment) : Consumer<CollectImage> {
    override fun accept(image: CollectImage) {
        val pending = fragment.pendingDeletedImages ?: ArrayList<PendingDeletedImage>().also { fragment.pendingDeletedImages = it }
        pending.add(PendingDeletedImage(image.id.toLong(), fragment.getPosition()))
        fragment.activity.showUndoOptionImage(pending.size)
        CollectManager.requireInstance().trackEvent(CollectEvent("ignore_item", when {
            image.isScreenshot -> "screenshot"
            else -> when (image.mode) {
                CollectImageMode.PHOTO -> "original"
                CollectImageMode.DOCUMENT -> "cleaned"
                else -> error("not implemented")
            }
        }))
    }
}
