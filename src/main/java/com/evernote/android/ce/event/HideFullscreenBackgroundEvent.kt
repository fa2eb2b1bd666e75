/*
 * An editor message with no payload. Equality, hash and text depend only on the class, so all
 * instances compare equal.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Editor event without payload (HideFullscreenBackgroundEvent).
 */
@JsonClass(generateAdapter = true)
class HideFullscreenBackgroundEvent : CeEvent() {
    override fun equals(other: Any?): Boolean = other is HideFullscreenBackgroundEvent

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "HideFullscreenBackgroundEvent()"
}
