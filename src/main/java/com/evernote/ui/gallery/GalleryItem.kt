package com.evernote.ui.gallery

import android.net.Uri

/**
 * One image page of the note gallery: the resource's data uri and what is known about it. The
 * loader sets [hasError] (under the item's lock) when the image cannot be shown.
 */
class GalleryItem(
    var uri: Uri?,
    var isLinked: Boolean = false
) {
    /** The resource's uri inside its note, looked up for markup; null until needed. */
    var resourceUri: Uri? = null
    /** Hex hash of the resource, null until known (its uri ends in its guid: markup looks it up). */
    var hash: String? = null
    var fileName: String? = null
    var mimeType: String? = null
    /** Local cache file of the resource data, when known. */
    var filePath: String? = null
    /** When the picture was taken (ms), 0 when unknown. */
    var timestamp: Long = 0L
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    @Volatile var hasError: Boolean = false

    /** Markup works on bitmaps; only images other than GIF qualify. */
    val isMarkupSupported: Boolean
        get() {
            val mime = mimeType ?: return true
            return mime.startsWith("image/") && mime != "image/gif"
        }
}
