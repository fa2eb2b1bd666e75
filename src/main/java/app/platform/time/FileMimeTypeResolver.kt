/*
 * Finds a MIME type from the file extension through Android's MimeTypeMap, falling back to
 * application/octet-stream when the extension is unknown.
 */
package app.platform.time

import android.webkit.MimeTypeMap
import java.io.File

object FileMimeTypeResolver : MimeTypeResolver {
    override fun getMimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
}
