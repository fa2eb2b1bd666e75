/*
 * Immutable set of per-document features: title and its confidence, query, text type, output
 * format and a blank-page flag.
 */
package com.evernote.android.pagecam

/**
 * PageCam doc features
 */
data class PageCamDocFeatures(
    val title: String?,
    val titleConfidence: Int,
    val query: String?,
    val textType: TextType,
    val resFormat: OutputFormat,
    val blankPage: Boolean
) {
    companion object {
        /**
         * Shared default with null strings, zero confidence and the UNDEFINED and INVALID enum
         * values; exposed to Java as a static field.
         */
        @JvmField
        val EMPTY = PageCamDocFeatures(
            title = null,
            titleConfidence = 0,
            query = null,
            textType = TextType.UNDEFINED,
            resFormat = OutputFormat.INVALID,
            blankPage = false
        )
    }
}
