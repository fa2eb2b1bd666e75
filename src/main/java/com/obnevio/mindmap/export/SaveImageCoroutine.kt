/*
 * Saves PNG bytes to the public Pictures directory and asks the media scanner to index the file,
 * returning Right(Unit) on success or Left with the caught error.
 */
package com.obnevio.mindmap.export

import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import com.davemorrissey.labs.subscaleview.FileHelper
import com.evernote.Evernote
import either.Either
import java.io.File

class SaveImageCoroutine(
    private val name: String,
    private val imageData: ByteArray
) {
    operator fun invoke(): Either<Throwable, Unit> {
        try {
            val context = Evernote.getAppContext()
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // The .png suffix is added before sanitizing, so sanitizeFileName also processes the
            // extension.
            val fileName = FileHelper.sanitizeFileName("${name}.png")
            val path = dir.absolutePath + "/" + fileName
            val image = FileHelper.prepareFile(File(path))
            // Image new
            image.createNewFile()
            // Image write imageData
            image.writeBytes(imageData)
            // Image scan to gallery
            MediaScannerConnection.scanFile(context,
                arrayOf(image.absolutePath),
                null
            ) { _, uri ->
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = uri
                context.sendBroadcast(mediaScanIntent)
            }

        } catch (t: Throwable) {
            // Catches failures in the path lookup, file creation and writing; the scan callback
            // runs later, outside this try.
            return Either.Left(t)
        }

        return Either.Right(Unit)
    }
}
