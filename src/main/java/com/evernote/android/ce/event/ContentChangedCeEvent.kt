package com.evernote.android.ce.event

/** The editor's content changed; module names the editor part that changed it. */
data class ContentChangedCeEvent(
    val module: String? = null,
    val version: String? = null
) : CeEvent()
