/*
 * Maps a file to a MIME type string, never null by its signature.
 */
package app.platform.time

import java.io.File

interface MimeTypeResolver {
    fun getMimeType(file: File): String
}
