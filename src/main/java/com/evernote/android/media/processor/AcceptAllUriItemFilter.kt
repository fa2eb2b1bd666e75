package com.evernote.android.media.processor

import android.net.Uri

/**
 *
 * An identity (accept all) filter, which accepts everything no matter the arguments.
 *
 */
internal object AcceptAllUriItemFilter : (Uri, MediaProcessorItem) -> Boolean {

    override fun invoke(uri: Uri, item: MediaProcessorItem): Boolean {
        return true
    }
}
