package com.evernote.android.media.processor

import android.net.Uri
import xn.b_2

/**
 * Runs on success and on error alike, so the uri always leaves the pipeline.
 */
class RemoveUriConsumer<T1, T2>(
        private val processor: MediaProcessor,
        private val uri: Uri) : b_2<T1, T2> {

    override fun accept(list: T1, error: T2) {
        processor.storage.removeUri(uri)
    }
}
