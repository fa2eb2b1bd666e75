/*
 * A payload-free editor event whose instances are all equal and share one hash and string form.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Editor event without payload (ShowFullscreenBackgroundEvent).
 */
@JsonClass(generateAdapter = true)
class ShowFullscreenBackgroundEvent : CeEvent() {
    override fun equals(other: Any?): Boolean = other is ShowFullscreenBackgroundEvent

    /**
     * The class hash keeps this in line with equals.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "ShowFullscreenBackgroundEvent()"
}
