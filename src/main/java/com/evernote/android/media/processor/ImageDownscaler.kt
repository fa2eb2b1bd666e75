/*
 * Re-encodes image bytes as JPEG at quality 90 when the sample size computed against a 2800 bound
 * is above 1, and otherwise hands the input back untouched.
 */
package com.evernote.android.media.processor

import android.graphics.Bitmap
import imaging.BytesConverter as BitmapHelper
import imaging.BitmapCompressor
import io.reactivex.functions.Function

internal class ImageDownscaler(
    private val processor: MediaProcessor
) : Function<ByteArray, ByteArray> {
    override fun apply(t: ByteArray): ByteArray {
        val helper = BitmapHelper.fromBytes(t)

        val maxSize = 2800
        // A sample size of 1 or less skips decoding entirely, so small images keep their exact
        // original bytes.
        val dim = helper.getSampleSize(
            maxSize,
            maxSize,
            maxSize,
            maxSize
        )
        // Large images are re-encoded at a reduced size.
        if (dim > 1) {
            val bitmap = helper.decodeBitmap(
                maxSize / 2,
                maxSize / 2,
                maxSize,
                maxSize,
                null,
                Bitmap.Config.ARGB_8888
            )
            return BitmapCompressor.compress(bitmap, Bitmap.CompressFormat.JPEG, 90)
        }
        return t
    }
}
