/*
 * A payload-less editor message. Instances are interchangeable: equality, hash and text ignore
 * everything except the class.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Editor event without payload (InsertVideoEvent).
 */
@JsonClass(generateAdapter = true)
class InsertVideoEvent : CeEvent() {
    override fun equals(other: Any?): Boolean = other is InsertVideoEvent

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "InsertVideoEvent()"
}
