/*
 * Turns a YUV camera frame into a grayscale byte array through the native BCTransformExtension
 * routine, optionally downscaled. Both overloads write into the inherited mGrayscaleBuffer,
 * reallocating it only when the needed size changes, so each call returns the same array the
 * previous call returned whenever the dimensions and factor stay the same.
 */
package com.evernote.android.multishotcamera.util

import android.content.Context

import com.evernote.BCTransformExtension
import com.evernote.android.camera.format.FrameConverter
import com.evernote.android.pagecam.NativeLibrary

open class MultiShotYuvConverter(context: Context) : FrameConverter(context) {
    open fun convertYuvToGrayscaleFast(data: ByteArray, width: Int, height: Int): ByteArray {
        // a scaling factor of 1 means no downscaling
        return convertYuvToGrayscaleFast(data, width, height, 1)
    }

    /**
     * The buffer size shrinks by the square of scalingFactor, using integer division: a 640x480
     * frame gives 640*480*4 = 1,228,800 bytes, and a factor of 2 gives 1,228,800 / 4 = 307,200.
     * The factor must not be zero, or the division throws.
     */
    open fun convertYuvToGrayscaleFast(data: ByteArray, width: Int, height: Int, scalingFactor: Int): ByteArray {
        val internalBufferSize = width * height * 4
        val scaledBufferSize = internalBufferSize / (scalingFactor * scalingFactor)
        if (mGrayscaleBuffer == null || mGrayscaleBuffer!!.size != scaledBufferSize) {
            mGrayscaleBuffer = ByteArray(scaledBufferSize)
        }

        // This check runs after the buffer may already have been allocated, so a failed native
        // load can still leave a freshly sized buffer behind.
        if (!NativeLibrary.isAvailable) {
            throw IllegalStateException("The native library couldn't be loaded")
        }

        var buffer = mGrayscaleBuffer
        if (buffer == null || buffer.size != scaledBufferSize) {
            buffer = ByteArray(scaledBufferSize)
        }

        BCTransformExtension.convertYuvToGrayscaleN(data, buffer, width, height, scalingFactor)
        // The result is stored and returned as the shared buffer, so the next call overwrites it;
        // a caller that needs to keep a frame must copy it first.
        mGrayscaleBuffer = buffer
        return buffer
    }
}
