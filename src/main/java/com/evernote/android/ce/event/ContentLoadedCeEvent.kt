package com.evernote.android.ce.event

/** The editor finished loading the note's content. */
data class ContentLoadedCeEvent(
    val module: String? = null,
    val version: String? = null
) : CeEvent()
