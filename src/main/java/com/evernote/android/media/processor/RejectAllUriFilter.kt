package com.evernote.android.media.processor

import android.net.Uri

/**
 *
 * A reject all filter, which rejects every Uri no matter the argument.
 *
 */
internal object RejectAllUriFilter : (Uri) -> Boolean {

    override fun invoke(uri: Uri): Boolean {
        return false
    }
}
