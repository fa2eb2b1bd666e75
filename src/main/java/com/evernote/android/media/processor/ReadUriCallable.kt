/*
 * Reads the whole content of a uri into memory through the context's ContentResolver and closes
 * the stream afterwards.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import logging.Logger2
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable

internal class ReadUriCallable(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Callable<ByteArray> {

    override fun call(): ByteArray {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "Process uri $uri")
        }
        // A null stream becomes IllegalArgumentException, which processUri's onErrorReturn
        // handles.
        val inputStream = processor.context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("Couldn't read uri $uri")
        return inputStream.use { stream ->
            val buffer = ByteArrayOutputStream(Math.max(DEFAULT_BUFFER_SIZE, stream.available()))
            stream.copyTo(buffer)
            buffer.toByteArray()
        }
    }
}
