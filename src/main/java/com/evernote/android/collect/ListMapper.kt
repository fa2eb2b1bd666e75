/*
 * Returns the list unchanged as an Iterable, so flattenAsObservable can emit its items one by one.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.functions.Function

internal object ListMapper : Function<List<MediaProcessorItem>, Iterable<MediaProcessorItem>> {
    override fun apply(objects: List<MediaProcessorItem>): Iterable<MediaProcessorItem> {
        return objects
    }
}
