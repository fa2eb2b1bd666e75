package com.evernote.android.media.processor

import android.net.Uri
import logging.Logger2
import io.reactivex.functions.Function as j_2

/**
 * Function over one uri: a valid item is added to storage unless an item with the same hash is
 * already stored.
 */
class ProcessUriFunction<T, R>(
        private val processor: MediaProcessor,
        private val uri: Uri) : j_2<T, R> {

    override fun apply(processorItem: T): R {
        val item = processorItem as MediaProcessorItem
        // Duplicates are matched by hash, not by uri or id, so the same content from two uris is
        // stored once.
        val existing = processor.storage.getItems().firstOrNull { it.hash == item.hash }
        val result = when {
            !item.isValid -> MediaProcessorItem.INVALID
            existing != null -> {
                Logger2.d { "Process uri $uri storage contains element already" }
                MediaProcessorItem.INVALID
            }
            else -> {
                Logger2.d { "Process uri $uri adding uri to storage" }
                processor.storage.addItem(item)
                item
            }
        }
        // Unchecked cast; both outcomes are MediaProcessorItem, so R must accept that type.
        return result as R
    }
}
