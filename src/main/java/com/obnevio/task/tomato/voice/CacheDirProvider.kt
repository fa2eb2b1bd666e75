/*
 * Supplies the external-files subdirectory holding cached voice files, or null.
 */
package com.obnevio.task.tomato.voice

import com.evernote.Evernote
import java.io.File

internal object CacheDirProvider : () -> File? {
    override fun invoke() = Evernote.getAppContext().getExternalFilesDir("/tomato/voice")
}
