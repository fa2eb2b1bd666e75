package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * A payload that names one object by its guid.
 */
@JsonClass(generateAdapter = true)
data class Value(val guid: String)
