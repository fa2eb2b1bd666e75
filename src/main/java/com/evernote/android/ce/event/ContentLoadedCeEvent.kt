package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/** The editor finished loading the note's content. */
@JsonClass(generateAdapter = true)
data class ContentLoadedCeEvent(
    val module: String? = null,
    val version: String? = null
) : CeEvent()
