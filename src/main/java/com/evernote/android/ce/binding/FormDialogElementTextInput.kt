/*
 * Immutable text-input element of a form dialog that Moshi can build from JSON and Android can
 * pass between components as a Parcelable. Its constructor hands type and the number 1 to
 * FormDialogElement, and type defaults to "textInput" when it is not given. equals, hashCode and
 * toString all cover the same five properties.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class FormDialogElementTextInput(
    val type: String = "textInput",
    val id: String,
    val label: String,
    val isRequired: Boolean,
    val initialValue: String,
) : FormDialogElement(type, 1) {
    /**
     * Fields are written in the order Creator.createFromParcel reads them; changing one side
     * without the other misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(label)
        // The boolean goes in as an int: 1 for true and 0 for false.
        parcel.writeInt(if (isRequired) 1 else 0)
        parcel.writeString(initialValue)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return this === other || (other is FormDialogElementTextInput &&
            type == other.type &&
            id == other.id &&
            label == other.label &&
            isRequired == other.isRequired &&
            initialValue == other.initialValue)
    }

    /**
     * Uses the same properties as equals, so equal objects give equal hashes; isRequired adds 1 or
     * 0 before the last multiply.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (if (isRequired) 1 else 0)
        result = 31 * result + initialValue.hashCode()
        return result
    }

    override fun toString(): String =
        "FormDialogElementTextInput(type=$type, id=$id, label=$label, isRequired=$isRequired, initialValue=$initialValue)"

    public class Creator : Parcelable.Creator<FormDialogElementTextInput> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementTextInput {
            // Each !! throws NullPointerException if the parcel held a null string; any nonzero
            // int reads back as true.
            return FormDialogElementTextInput(
                type = parcel.readString()!!,
                id = parcel.readString()!!,
                label = parcel.readString()!!,
                isRequired = parcel.readInt() != 0,
                initialValue = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FormDialogElementTextInput?> = arrayOfNulls(size)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<FormDialogElementTextInput> = Creator()
    }
}
