/*
 * Replaces processed bytes that PdfHelper recognises as a PDF with a PNG rendering, and leaves the
 * doc result and original bytes as they were.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.functions.Function
import logging.Logger2

internal class PdfConvertMapper(
    private val uri: Uri
) : Function<Triple<PageCamXmlResult, ByteArray?, ByteArray?>, Triple<PageCamXmlResult, ByteArray?, ByteArray?>> {

    override fun apply(n: Triple<PageCamXmlResult, ByteArray?, ByteArray?>): Triple<PageCamXmlResult, ByteArray?, ByteArray?> {
        val (docResult, originalData, processedData) = n
        // A null processed array, as for photos and blank pages, passes through unchanged to
        // ItemCreateMapper.
        if (processedData != null && PdfHelper.isPdf(processedData)) {
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "Process uri $uri is PDF")
            }
            return Triple(docResult, originalData, PdfHelper.pdfToPng(processedData))
        } else {
            return n
        }
    }
}
