/*
 * Runs the PageCam engine over image bytes and classifies the result. Photos and blank pages yield
 * the doc result with no image data. Other documents yield the input bytes plus PageCam's encoded
 * output.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import com.evernote.android.pagecam.DocumentType
import com.evernote.android.pagecam.ImageRotation
import com.evernote.android.pagecam.OutputFormat
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.Single
import io.reactivex.functions.Function
import logging.Logger2

internal class PageCamMapper(
    private val uri: Uri
) : Function<ByteArray, Single<Triple<PageCamXmlResult, ByteArray?, ByteArray?>>> {

    override fun apply(data: ByteArray): Single<Triple<PageCamXmlResult, ByteArray?, ByteArray?>> {
        return PageCam.runWithEngine(PageCamMode.AUTO, true) { instructor ->
            try {
                instructor.processInPlace(data, ImageRotation.NOP)
                val docResult = instructor.getDocResult()
                if (Logger2.isLoggable(Log.DEBUG, null)) {
                    Logger2.log(Log.DEBUG, null, null, "Process uri $uri, type ${docResult.docType}, title ${docResult.docFeatures?.title}, blank page ${docResult.docFeatures?.blankPage}")
                }
                // Photos and blank pages produce no processed image.
                if (docResult.docType == DocumentType.PHOTO || docResult.docFeatures?.blankPage == true) {
                    Triple(docResult, null, null)
                } else {
                    // The first array is the input as passed in. The second is the engine's
                    // default-format encoding, which PdfConvertMapper may later recognise as a
                    // PDF.
                    Triple(docResult, data, instructor.encodeDefault(OutputFormat.DEFAULT))
                }
            } finally {
                // init sits in finally so it runs after a successful pass and after one that
                // throws.
                instructor.init()
            }
        }
    }
}
