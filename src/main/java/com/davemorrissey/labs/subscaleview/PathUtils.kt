package com.davemorrissey.labs.subscaleview

import android.webkit.MimeTypeMap

/**
 * Helpers of the material (library) screens: flags kept as ordinals, and the MIME type of a file
 * extension.
 */
object PathUtils {

    /** A flag kept as the ordinal of false/true: 0 is false, anything else true. */
    @JvmStatic
    fun toFlag(ordinal: Int): Boolean = ordinal != 0

    /** The MIME type the system knows for [extension]; [mime] when it knows none. */
    @JvmStatic
    fun getMime(extension: String?, mime: String?): String? {
        if (extension.isNullOrEmpty()) return mime
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: mime
    }
}
