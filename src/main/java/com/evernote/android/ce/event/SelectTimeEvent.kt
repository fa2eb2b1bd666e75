/*
 * A payload-free editor event where every instance equals every other.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Editor event without payload (SelectTimeEvent).
 */
@JsonClass(generateAdapter = true)
class SelectTimeEvent : CeEvent() {
    override fun equals(other: Any?): Boolean = other is SelectTimeEvent

    /**
     * The hash comes from the class, so it is the same for every instance.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "SelectTimeEvent()"
}
