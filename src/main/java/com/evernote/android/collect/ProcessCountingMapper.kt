/*
 * Maps each item to the processor's removal Completable. It bumps the shared counter when the
 * mapping runs, before that removal completes.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class ProcessCountingMapper(private val counter: Ref.IntRef, private val processor: MediaProcessor) :
    Function<MediaProcessorItem, CompletableSource> {
    override fun apply(mediaProcessorItem: MediaProcessorItem): CompletableSource {
        counter.element++
        return processor.removeItem(mediaProcessorItem)
    }
}
