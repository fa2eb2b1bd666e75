/*
 * Holds one options-popup request from the editor, decoded by the generated Moshi adapter.
 * Equality, hashing and printing are written by hand because options is an array, which would
 * otherwise be compared and printed by reference.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonClass

/**
 * The editor asks the app to show a popup of options next to originationArea; the answer is an
 * [OptionsPopupResponse] with the same correlationId.
 */
@JsonClass(generateAdapter = true)
class OptionsPopupRequest(
    val correlationId: String,
    val bodyText: String,
    val options: Array<OptionsPopupOption>,
    val cancelText: String,
    val originationArea: DimensionsRectangle,
    val version: String = "1"
) : CeEvent() {

    /**
     * Two requests are equal when every field matches and both options arrays hold equal elements
     * in the same order, whichever array instances they are.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsPopupRequest) return false
        return correlationId == other.correlationId && bodyText == other.bodyText &&
            options.contentEquals(other.options) && cancelText == other.cancelText &&
            originationArea == other.originationArea && version == other.version
    }

    /**
     * Uses contentHashCode for options, so requests that are equal under equals also produce the
     * same hash.
     */
    override fun hashCode(): Int {
        var result = correlationId.hashCode()
        result = 31 * result + bodyText.hashCode()
        result = 31 * result + options.contentHashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + originationArea.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    /**
     * contentToString lists each option rather than the array's type and identity hash.
     */
    override fun toString(): String =
        "OptionsPopupRequest(correlationId=$correlationId, bodyText=$bodyText, options=${options.contentToString()}, " +
            "cancelText=$cancelText, originationArea=$originationArea, version=$version)"
}
