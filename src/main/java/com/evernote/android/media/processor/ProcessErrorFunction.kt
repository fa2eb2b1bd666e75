/*
 * Rx error mapper that logs the failure for its uri and returns MediaProcessorItem.INVALID, so the
 * stream emits a value instead of an error.
 */
package com.evernote.android.media.processor

import android.net.Uri
import logging.Logger2
import io.reactivex.functions.Function as j_2

class ProcessErrorFunction(private val uri: Uri) : j_2<Throwable, MediaProcessorItem> {

    override fun apply(throwable: Throwable): MediaProcessorItem {
        Logger2.e(throwable) { "Process uri $uri failed" }
        return MediaProcessorItem.INVALID
    }
}
