/*
 * Lets invalid items through unchanged and applies processorFilter to valid ones, deleting the
 * stored files of any item it rejects.
 */
package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class ValidationMapper(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Function<MediaProcessorItem, Observable<MediaProcessorItem>> {

    override fun apply(item: MediaProcessorItem): Observable<MediaProcessorItem> {
        if (!item.isValid) {
            return Observable.just(item)
        } else {
            val filterOk = processor.processorFilter(uri, item)
            // Rejected items lose their stored files and are dropped from the stream.
            return if (!filterOk) {
                // Deletes one file per StorageSuffix; getItemFile throws if any is missing, which
                // ends this uri with ProcessErrorFunction's result.
                StorageSuffix.values().forEach { suffix ->
                    processor.getItemFile(item, suffix).delete()
                }
                Observable.empty()
            } else {
                Observable.just(item)
            }
        }
    }
}
