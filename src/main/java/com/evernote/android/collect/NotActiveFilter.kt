/*
 * Keeps media processor items whose decision is anything but ACTIVE, and the daily clean-up
 * removes exactly the items it keeps.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.functions.Predicate

internal object NotActiveFilter : Predicate<MediaProcessorItem> {
    override fun test(mediaProcessorItem: MediaProcessorItem): Boolean {
        return mediaProcessorItem.decision != MediaProcessorDecision.ACTIVE
    }
}
