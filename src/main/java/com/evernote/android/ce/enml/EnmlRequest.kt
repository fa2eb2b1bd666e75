package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

/**
 * The request object for [type] `enml`.
 */
@JsonClass(generateAdapter = true)
internal data class EnmlRequest(
        val type: String = "enml",
        val resetChangesState: Boolean = false,
        val cryptInfo: List<CryptInfo>? = null
)
