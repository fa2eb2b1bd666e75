/*
 * Event carrying a resource hash, its url and the new name.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResourceRenameEvent(
        val hash: String,
        val url: String,
        val newname: String
) : CeEvent()
