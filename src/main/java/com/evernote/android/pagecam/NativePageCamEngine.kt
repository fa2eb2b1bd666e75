/*
 * Wraps a native transform object and turns its status codes and null returns into
 * PageCamStateException. setMode must run first to obtain the instance. process, processInPlace or
 * processToResult then load and handle an image, and encode methods or getDocResult read the
 * output. Every call goes through the nullable transform field, so with no instance the
 * processing, encoding and result methods throw, while init, setFlag, flush and release do
 * nothing.
 */
package com.evernote.android.pagecam

import com.evernote.BCTransformExtension

/**
 * The PageCam JNI bridge implementation
 *
 * Calls that fail will throw an exception
 */
internal class NativePageCamEngine : PageCamProcessor {

    /**
     * Assigned only by setMode; every other method reaches it through safe calls.
     */
    private var transform: BCTransformExtension? = null

    /**
     * A null result only comes from a safe call on a missing transform. Any non-null code other
     * than OKAY is reported with its value.
     */
    private fun checkResult(result: ResultCode?, operation: String) {
        if (result == null) {
            throw PageCamStateException("Couldn't $operation, native transform instance is null")
        } else if (result != ResultCode.OKAY) {
            throw PageCamStateException("Couldn't $operation, unexpected result: $result")
        }
    }

    override fun init() {
        transform?.destroy()
    }

    /**
     * Each call replaces the held instance; a null from getInstance throws instead.
     */
    override fun setMode(mode: PageCamMode, fromVideo: Boolean) {
        transform = BCTransformExtension.getInstance(mode, fromVideo)
            ?: throw PageCamStateException("Failed to lock the native PageCam instance")
    }

    override fun encodeWithParams(format: OutputFormat, outputSize: IntArray?): ByteArray {
        // Out-parameter prefilled with ERROR, so the check passes only if getImage writes OKAY
        // into slot 0.
        val result = intArrayOf(ResultCode.ERROR.value)

        // A null size is sent as a two-element array of zeros.
        val image: ByteArray = transform?.getImage(format, outputSize ?: IntArray(2), result)
            ?: throw PageCamStateException("Couldn't get the image")
        val resultCode = ResultCode.fromInt(result[0])

        checkResult(resultCode, "getImage")

        return image
    }

    override fun encodeDefault(format: OutputFormat): ByteArray {
        // No requested size: the engine's own output size.
        return encodeWithParams(format, null)
    }

    override fun process(rgbaBytes: ByteArray?, width: Int, height: Int,
                         transformation: ImageRotation) {
        val setImageResult = transform?.setImageRaw(rgbaBytes, width, height,
                transformation)

        checkResult(setImageResult, "setImageRaw")

        // Reached only after setImageRaw returned OKAY; the ERROR fallback makes a missing
        // instance fail the next check.
        val processResult = transform?.processImage() ?: ResultCode.ERROR.value

        checkResult(ResultCode.fromInt(processResult), "processImage")
    }

    override fun processInPlace(bytes: ByteArray?, transformation: ImageRotation) {
        val setImageResult = transform?.setImageCompressed(bytes, transformation)

        checkResult(setImageResult, "setImageCompressed")

        val processResult = transform?.processImage() ?: ResultCode.ERROR.value

        checkResult(ResultCode.fromInt(processResult), "processImage")
    }

    override fun processToResult(rgbaBytes: ByteArray?, width: Int, height: Int,
                                 transformation: ImageRotation,
                                 fromVideo: Boolean): AutoCaptureResult {
        val documentArea: DocArea?

        if (fromVideo) {
            // rotations that are not a multiple of 90 degrees fall back to 0
            val rotation = if (transformation.value % 90 == 0) transformation.value else 0
            // Video frames skip setImageRaw and hand bytes plus an integer rotation straight to
            // locateVideoFrame; 270 stays 270, 45 becomes 0.
            documentArea = (transform ?: throw PageCamStateException("Couldn't run docLocateVideo()"))
                .locateVideoFrame(rgbaBytes, width, height, rotation)
        } else {
            // Still images are stored first, and a failure is reported as "autoCapture";
            // locateDocument then works on the stored image.
            val setImageResult = transform?.setImageRaw(rgbaBytes, width, height,
                    transformation)

            checkResult(setImageResult, "autoCapture")

            documentArea = (transform ?: throw PageCamStateException("Couldn't run docLocateEx()"))
                .locateDocument()
        }

        // Read only after the locate call; a null state or null flags throws.
        val state = transform?.locateResult
            ?: throw PageCamStateException("Couldn't get the auto capture state")

        return AutoCaptureResult(state, documentArea,
                transform?.locateFlags ?: throw PageCamStateException(
                    "Couldn't get the locate flags"))
    }

    override fun setFlag(enabled: Boolean) {
        transform?.setVerbose(enabled)
    }

    /**
     * The raw XML is parsed into the structured result by PageCamXmlParser.
     */
    override fun getDocResult(): PageCamXmlResult {
        val xml = transform?.getXml() ?: throw PageCamStateException("Couldn't get the xml")

        return PageCamXmlParser(xml).result
    }

    override fun flush() {
        transform?.reset()
    }

    override fun release() {
        transform?.release()
    }
}
