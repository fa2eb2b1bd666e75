/*
 * Moshi-serializable CeEvent that names a task by its guid.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetTaskInfoEvent(val guid: String) : CeEvent()
