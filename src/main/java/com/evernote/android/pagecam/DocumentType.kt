/*
 * Pairs each document type with the PageCam mode and output format used for it, and maps type
 * names read from the PageCam XML result to these types.
 */
package com.evernote.android.pagecam

enum class DocumentType(val pageCamMode: PageCamMode, val outputFormat: OutputFormat) {

    PHOTO(PageCamMode.TRANSFORM, OutputFormat.JPEG),
    DOCUMENT(PageCamMode.PLAIN, OutputFormat.DEFAULT),
    COLOR_DOCUMENT(PageCamMode.POSTER, OutputFormat.DEFAULT),
    POST_IT(PageCamMode.POSTIT, OutputFormat.DEFAULT),
    BUSINESS_CARD(PageCamMode.AUTO, OutputFormat.DEFAULT),
    SCANNER(PageCamMode.SCANNER, OutputFormat.DEFAULT),
    PHOTO_TRANSFORMED(PageCamMode.PHOTO, OutputFormat.DEFAULT);

    companion object {
        /**
         * The listed document names map to DOCUMENT and the two PostIt names to POST_IT.
         * Unspecified and Undefined map to null. Any other string, including an unknown or
         * misspelled one, maps to PHOTO.
         */
        fun fromString(type: String) = when (type) {
            "Whiteboard", "Letter", "Object", "PenDoc", "Receipt", "Moleskine", "A4", "Legal", "BookPage" -> DOCUMENT
            "3MPostIt", "3MPostItHolder" -> POST_IT
            "BusinessCard" -> BUSINESS_CARD
            "Unspecified", "Undefined" -> null
            else -> PHOTO
        }
    }
}
