/*
 * Detects data URIs by their prefix and splits one into its MIME type and decoded Base64 payload.
 */
package com.obnevio.utils

import android.util.Base64

object DataUri {
    @JvmStatic
    fun isDataUri(src: String): Boolean {
        return src.startsWith("data:", ignoreCase = true)
    }

    /**
     * Splits a data URI into its MIME type and the Base64-decoded payload.
     */
    @JvmStatic
    fun parseDataUri(src: String): Pair<String, ByteArray?>? {
        val semicolonIndex = src.indexOf(';')
        // Without any semicolon the string is not parsed and null is returned.
        if (semicolonIndex < 0) {
            return null
        }
        return try {
            val colonIndex = src.indexOf(':')
            val commaIndex = src.indexOf(',')
            // For "data:image/png;base64,AAAA" the type is "image/png", taken between the first
            // colon and first semicolon, and the bytes come from after the first comma.
            val mimeType = src.substring(colonIndex + 1 until semicolonIndex)
            val base64Data = src.substring(commaIndex + 1)
            val byteArray = Base64.decode(base64Data, Base64.DEFAULT)
            Pair(mimeType, byteArray)
        } catch (e: Exception) {
            // Any slicing or decoding failure is rethrown as IllegalStateException through
            // error().
            error(e)
        }
    }
}
