package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

/**
 * ```
 * @param value               The ENML as a string, if available.
 * ```
 */
@JsonClass(generateAdapter = true)
internal data class Enml(
        val success: Boolean,
        val cryptInfo: List<CryptInfo>?,
        val value: String?
)
