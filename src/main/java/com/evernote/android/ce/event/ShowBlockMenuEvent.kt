/*
 * Event carrying a block type string and an Int position.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ShowBlockMenuEvent(
    val blockType: String,
    val pos: Int
) : CeEvent()
