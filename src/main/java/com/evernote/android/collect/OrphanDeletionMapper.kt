/*
 * Wraps the surviving items in a Completable that runs OrphanFileDeleter only when subscribed. The
 * deleter reads collectManager, processor and the shared deletedCount through this mapper's public
 * fields.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class OrphanDeletionMapper(
    val collectManager: CollectManager,
    val processor: MediaProcessor,
    val deletedCount: Ref.IntRef
) : Function<List<MediaProcessorItem>, CompletableSource> {

    override fun apply(items: List<MediaProcessorItem>): CompletableSource {
        val action = OrphanFileDeleter(this, items)
        return Completable.fromAction(action)
    }
}
