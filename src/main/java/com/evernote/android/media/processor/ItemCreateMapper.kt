/*
 * Turns PageCam's result plus the original and processed bytes into a stored item, or into the
 * INVALID marker when either byte array is missing.
 */
package com.evernote.android.media.processor

import android.net.Uri
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.functions.Function

internal class ItemCreateMapper(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Function<Triple<PageCamXmlResult, ByteArray?, ByteArray?>, MediaProcessorItem> {

    override fun apply(n: Triple<PageCamXmlResult, ByteArray?, ByteArray?>): MediaProcessorItem {
        val (result, originalData, processedData) = n
        // Photos and blank pages arrive here with both arrays null, so they always become INVALID
        // and no files are written.
        if (processedData == null || originalData == null) {
            return MediaProcessorItem.INVALID
        }
        val isScreenshot = processor.screenshotDetector(uri)
        return processor.createItem(
            uri,
            originalData,
            processedData,
            result.docFeatures?.title,
            isScreenshot
        )
    }
}
