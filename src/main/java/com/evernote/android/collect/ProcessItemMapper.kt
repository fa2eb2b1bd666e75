/*
 * Turns a progress update into a CollectImage by adding its first item to the image list and
 * bumping the new-images-to-review count. first() throws on an empty items list.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor.ProgressUpdate
import app.collect.CollectImage
import io.reactivex.functions.Function

internal class ProcessItemMapper(private val collectManager: CollectManager) : Function<ProgressUpdate, CollectImage> {

    override fun apply(progressUpdate: ProgressUpdate): CollectImage {
        collectManager.storage.incrementNewImagesToReviewCount()
        return collectManager.imageList.addImage(progressUpdate.items.first())
    }
}
