/*
 * Radio-button group element with sort order 1, holding an id, a label and an array of value-label
 * options.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FormDialogElementRadioInput(
    val type: String = "radioInput",
    val id: String,
    val label: String,
    val options: Array<Option>
) : FormDialogElement(type, 1) {

    /**
     * Equality compares id, label and option contents but ignores type, so two groups differing
     * only in type are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormDialogElementRadioInput) return false

        if (id != other.id) return false
        if (label != other.label) return false
        if (!options.contentEquals(other.options)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        // contentHashCode pairs with contentEquals, so hashing stays consistent with equals for
        // the array.
        result = 31 * result + options.contentHashCode()
        return result
    }

    @Parcelize
    data class Option(
        val value: String,
        val label: String
    ) : Parcelable
}
