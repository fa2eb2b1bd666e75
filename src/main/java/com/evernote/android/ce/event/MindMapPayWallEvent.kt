/*
 * Moshi-serializable CeEvent whose single type string may be null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapPayWallEvent(val type: String?) : CeEvent()
