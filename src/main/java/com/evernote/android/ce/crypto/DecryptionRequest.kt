/*
 * Holds the four string fields of a decryption request, all required and non-null.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class DecryptionRequest(
        val cipherText: String,
        val cipher: String,
        val hint: String,
        val id: String
)
