/*
 * Receives the uploaded amount emitted by the sync-state query and only logs it; nothing else
 * reads the value.
 */
package com.evernote.ui.note.history

import io.reactivex.functions.Consumer
import logging.Logger2

internal object UploadedSizeLogger : Consumer<Any?> {
    override fun accept(t: Any?) {
        val uploaded = t as Long?
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "###### changeUploadedSize uploaded: $uploaded")
        }
    }
}
