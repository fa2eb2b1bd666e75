/*
 * Declares the operations of a PageCam image processor. These are initialising, choosing a mode,
 * processing raw image bytes with a rotation, reading the parsed document result, encoding output
 * and releasing resources.
 */
package com.evernote.android.pagecam

interface PageCamProcessor {

    fun init()

    fun setMode(mode: PageCamMode, english: Boolean)

    /**
     * requestedSize may be null, and the encoded bytes may also be null.
     */
    fun encodeWithParams(outputFormat: OutputFormat, requestedSize: IntArray?): ByteArray?

    fun encodeDefault(outputFormat: OutputFormat): ByteArray?

    fun process(image: ByteArray?, cameraType: Int, moduleType: Int, rotation: ImageRotation)

    fun processInPlace(image: ByteArray?, rotation: ImageRotation)

    fun processToResult(image: ByteArray?, w: Int, h: Int, rotation: ImageRotation, flash: Boolean): AutoCaptureResult

    fun setFlag(started: Boolean)

    fun getDocResult(): PageCamXmlResult

    fun flush()

    fun release()
}
