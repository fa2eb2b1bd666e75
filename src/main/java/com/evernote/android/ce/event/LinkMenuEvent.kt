/*
 * Moshi-serializable CeEvent carrying only the href of a link.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkMenuEvent(val href: String): CeEvent()
