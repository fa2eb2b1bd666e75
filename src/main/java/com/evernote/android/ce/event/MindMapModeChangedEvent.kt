/*
 * Moshi-serializable CeEvent carrying a mind map mode as a string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapModeChangedEvent(val mode: String) : CeEvent()
