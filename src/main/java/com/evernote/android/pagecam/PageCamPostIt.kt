package com.evernote.android.pagecam

/**
 * Whether the page engine found the picture to be a Post-it note. Stored with a camera image by
 * its name (see valueOf).
 */
enum class PageCamPostIt {
    NONE,
    POST_IT;

    companion object {
        /** POST_IT for a result whose detected document type is a Post-it, else NONE. */
        @JvmStatic
        fun fromResult(result: PageCamXmlResult): PageCamPostIt =
            if (result.docType == DocumentType.POST_IT) POST_IT else NONE
    }
}
