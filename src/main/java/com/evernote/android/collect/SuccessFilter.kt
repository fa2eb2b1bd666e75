/*
 * Keeps only progress updates whose didItemsChange flag is set, so unchanged updates produce no
 * image.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor.ProgressUpdate
import io.reactivex.functions.Predicate

internal object SuccessFilter : Predicate<ProgressUpdate> {

    override fun test(progressUpdate: ProgressUpdate): Boolean {
        return progressUpdate.didItemsChange
    }
}
