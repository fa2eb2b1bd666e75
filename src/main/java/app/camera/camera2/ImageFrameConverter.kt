/*
 * Turns each frame from an ImageReader into a byte array and hands it to the camera's frame
 * callback, with its width, height and format. onImageAvailable takes the latest image, picks an
 * output array from a two-slot rotation, and then either copies the JPEG bytes or packs the three
 * YUV_420_888 planes into one array before closing the image. YUV frames whose row strides match
 * the width are copied straight; any other stride layout is first copied plane by plane into
 * planeBuffers and then packed by a native routine. Both buffer arrays are instance state reused
 * across frames and reallocated when a frame's size changes.
 */
package app.camera.camera2

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import com.evernote.BCTransformExtension
import com.evernote.android.camera.CameraUtils
import com.evernote.android.pagecam.NativeLibrary
import logging.Logger2 as Logger
import logging.Logger2 as LogDispatcher
internal class ImageFrameConverter(private val camera: Camera2Proxy) :
    ImageReader.OnImageAvailableListener {
    // Output frame buffers, handed out in turn
    private val planarBuffers = arrayOfNulls<ByteArray>(2)
    /**
     * Slot that acquireBuffer hands out next. It cycles 0, 1, 0, so an array passed to the
     * callback is not written again until the frame after the next one.
     */
    private var bufferIndex = 0
    // Y plane, U plane and V plane buffers
    private val planeBuffers = arrayOfNulls<ByteArray>(3)
    /**
     * The frame size comes from CameraUtils for the image's width, height and format. It is used
     * both to size the rotating slots and to check the buffer passed to camera2apiImageToYuvN.
     */
    private fun computeFrameSize(image: Image): Int {
        return CameraUtils.getImageBufferSize(
            image.width,
            image.height,
            image.format
        )
    }

    /**
     * A slot is reallocated when it is empty or its size no longer matches, for example after a
     * resolution change. With bufferIndex 1, slot 1 is returned and bufferIndex wraps to 0.
     */
    private fun acquireBuffer(image: Image): ByteArray {
        val frameSize = computeFrameSize(image)
        if (planarBuffers[bufferIndex] == null ||
            planarBuffers[bufferIndex]!!.size != frameSize
        ) {
            planarBuffers[bufferIndex] = ByteArray(frameSize)
        }
        val buffer = planarBuffers[bufferIndex]
        bufferIndex = (bufferIndex + 1) % planarBuffers.size
        return buffer!!
    }

    /**
     * The JPEG branch returns a new array from readJpegBytes and ignores reusableBuffer. Any other
     * format throws IllegalStateException, which onImageAvailable catches and logs, so that frame
     * is dropped.
     */
    private fun convertToYuv(image: Image, reusableBuffer: ByteArray): ByteArray? {
        when (image.format) {
            ImageFormat.JPEG -> return readJpegBytes(image)
            ImageFormat.YUV_420_888 -> return camera2apiImageToYuvN(image, reusableBuffer)
            else -> {
                throw IllegalStateException("not implemented")
            }
        }
    }

    /**
     * Returns null, after logging, when the image is null or not JPEG. Otherwise it copies the
     * remaining bytes of plane 0 into a new array; the bulk get advances the plane buffer's
     * position.
     */
    fun readJpegBytes(image: Image?): ByteArray? {
        var data: ByteArray? = null
        if (image != null && image.format == ImageFormat.JPEG) {
            val buffer = image.planes[0].buffer
            data = ByteArray(buffer.remaining())
            buffer[data]
        } else {
            Logger.log("Wrong image format")
        }
        return data
    }

    /**
     * On a non-YUV_420_888 image, the buffer it was given comes back untouched. A buffer of the
     * wrong size is replaced by a new one, so callers must use the returned array rather than
     * reusableBuffer.
     */
    private fun camera2apiImageToYuvN(image: Image, reusableBuffer: ByteArray): ByteArray {
        var bytes = reusableBuffer
        if (image.format != ImageFormat.YUV_420_888) {
            Logger.log("Wrong image format")
            return bytes
        }
        val needSize = computeFrameSize(image)
        if (reusableBuffer.size != needSize) {
            bytes = ByteArray(needSize)
        }
        val planes = image.planes
        // When every row stride equals the width, rows carry no padding, so the planes can be
        // copied back to back: Y at offset 0 and chroma from offset ySize.
        if (image.width == planes[0].rowStride && image.width == planes[1].rowStride && image.width == planes[2].rowStride) {
            val yBuf = planes[0].buffer
            val ySize = yBuf.remaining()
            val uBuf = planes[1].buffer
            val uSize = uBuf.remaining()
            val vBuf = planes[2].buffer
            val vSize = vBuf.remaining()
            yBuf.get(bytes, 0, ySize)
            val checkedPlanes = image.planes
            // Interleaved chroma (pixel stride > 1): copy the V plane only
            if (checkedPlanes != null && checkedPlanes.size >= 3 && checkedPlanes[1] != null && checkedPlanes[1].pixelStride > 1) {
                vBuf.get(bytes, ySize, vSize)
            } else {
                // In planar order, V follows U. For example, with ySize 100 and uSize 25, U fills
                // 100..124 and V starts at 125.
                uBuf.get(bytes, ySize, uSize)
                vBuf.get(bytes, ySize + uSize, vSize)
            }
        } else {
            // Strided layout: each plane is copied whole into its planeBuffers slot, which is
            // reused when its length equals the plane's remaining bytes. The native call then uses
            // each plane's row and pixel stride to pack them into bytes.
            for (i in planes.indices) {
                val buf = planes[i].buffer
                if (planeBuffers[i] == null || planeBuffers[i]!!.size != buf.remaining()) {
                    planeBuffers[i] = ByteArray(buf.remaining())
                }
                val bytesPlane = planeBuffers[i]
                buf[bytesPlane]
            }
            // This throws IllegalStateException, which onImageAvailable catches, so a missing
            // native library drops frames instead of ending the listener.
            if (!NativeLibrary.isAvailable) {
                throw IllegalStateException("The native library couldn't be loaded")
            }
            BCTransformExtension.imageToYuvN(
                bytes, image.width, image.height,
                planeBuffers[0], planes[0].rowStride, planes[0].pixelStride,
                planeBuffers[1], planes[1].rowStride, planes[1].pixelStride,
                planeBuffers[2], planes[2].rowStride, planes[2].pixelStride
            )
        }
        return bytes
    }

    override fun onImageAvailable(reader: ImageReader) {
        var image: Image? = null
        try {
            // A RuntimeException from acquireLatestImage is logged and the frame is skipped; a
            // null result means there is no new image.
            image = reader.acquireLatestImage()
        } catch (e: RuntimeException) {
            LogDispatcher.log(5, null, e, null)
            return
        }
        if (image == null) {
            return
        }
        try {
            // Conversion runs only while a callback is set. The field is read again and called
            // with ?., so a callback cleared in between receives nothing.
            if (camera.frameCallback != null) {
                val yData = convertToYuv(image, acquireBuffer(image))
                val callback = camera.frameCallback
                callback?.onFrame(yData, image.width, image.height, image.format)
            }
        } catch (e: IllegalStateException) {
            LogDispatcher.log(5, null, e, null)
        } finally {
            // Closing in finally returns the image to the reader even when conversion throws. The
            // callback's data is a copy, so it stays valid after the close.
            image.close()
        }
    }

}
