/*
 * An editor message with no payload. Every instance equals every other, with the hash and text
 * taken from the class alone.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Editor event without payload (InsertAttachmentEvent).
 */
@JsonClass(generateAdapter = true)
class InsertAttachmentEvent : CeEvent() {
    override fun equals(other: Any?): Boolean = other is InsertAttachmentEvent

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "InsertAttachmentEvent()"
}
