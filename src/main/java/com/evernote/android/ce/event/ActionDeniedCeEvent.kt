/*
 * Holds a denied-action event's read-only flag and version string for Moshi JSON, with
 * hand-written equality, hashing and text form over both fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActionDeniedCeEvent(
    val readOnly: Boolean,
    val version: String
) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionDeniedCeEvent) return false
        return readOnly == other.readOnly && version == other.version
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for readOnly, then folds in version with the usual multiplier of 31.
        var result = if (readOnly) 1 else 0
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionDeniedCeEvent(readOnly=$readOnly, version=$version)"
    }
}
