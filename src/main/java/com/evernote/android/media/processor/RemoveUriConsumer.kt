/*
 * BiConsumer that receives a result and an error and ignores both. In either case it removes its
 * uri from the store's pipeline uris.
 */
package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.functions.BiConsumer

class RemoveUriConsumer<T1, T2>(
        private val processor: MediaProcessor,
        private val uri: Uri) : BiConsumer<T1, T2> {

    override fun accept(list: T1, error: T2) {
        processor.store.removeUri(uri)
    }
}
