package com.evernote.android.pagecam

/**
 * The PageCam transformation result
 *
 * @param docType the detected document type (postit, whiteboard, text etc.)
 * @param processingType the actual type of processing done
 *   (dark, grayscale etc. depends on doc type and processing options)
 * @param processingSubType the special feature that was detected
 * @param stickers the recognized sticker tags (only for post-its)
 * @param documentArea the document area detected by the transformation, can be
 *   null
 * @param docFeatures further document features are collected in this object
 * @param xml the raw XML response of the PageCam transformation
 */
data class PageCamXmlResult(
    val docType: DocumentType,
    val processingType: ProcessingType,
    val processingSubType: String?,
    val stickers: List<PageCamSmartTag>?,
    val documentArea: DocArea?,
    val docFeatures: PageCamDocFeatures?,
    val processingUnit: ProcessingUnit?,
    val xml: String) {

    /**
     * Built on first access and cached, so each result parses its post-it data once, and only if
     * something asks for it.
     */
    val postIt: PageCamPostIt by lazy {
        PageCamPostIt.fromResult(this)
    }
}
