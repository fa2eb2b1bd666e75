/*
 * Rx mapping step that stores a processed item and returns it. An invalid item, or one whose hash
 * matches a stored item, is not stored, and MediaProcessorItem.INVALID is returned in its place.
 */
package com.evernote.android.media.processor

import android.net.Uri
import logging.Logger2
import io.reactivex.functions.Function as j_2

class ProcessUriFunction(
        private val processor: MediaProcessor,
        private val uri: Uri) : j_2<MediaProcessorItem, MediaProcessorItem> {

    override fun apply(item: MediaProcessorItem): MediaProcessorItem {
        // Duplicates are detected by hash alone, not by uri or id, so the same content from two
        // uris is kept only once.
        val existing = processor.store.getItems().firstOrNull { it.hash == item.hash }
        val result = when {
            !item.isValid -> MediaProcessorItem.INVALID
            existing != null -> {
                Logger2.d { "Process uri $uri storage contains element already" }
                MediaProcessorItem.INVALID
            }
            else -> {
                Logger2.d { "Process uri $uri adding uri to storage" }
                processor.store.addItem(item)
                item
            }
        }
        return result
    }
}
