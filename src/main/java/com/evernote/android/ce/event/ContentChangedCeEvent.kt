package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/** The editor's content changed; module names the editor part that changed it. */
@JsonClass(generateAdapter = true)
data class ContentChangedCeEvent(
    val module: String? = null,
    val version: String? = null
) : CeEvent()
