/*
 * Warning-text element of a form dialog that holds only a type and a content string, and can be
 * read from JSON through Moshi and passed as a Parcelable. type defaults to "warningText" and
 * goes, with the number 2, to the FormDialogElement constructor.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class FormDialogElementWarningText(
    val type: String = "warningText",
    val content: String,
) : FormDialogElement(type, 2) {
    /**
     * The write order must match createFromParcel: type first, then content.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return this === other || (other is FormDialogElementWarningText &&
            type == other.type &&
            content == other.content)
    }

    /**
     * Uses the same two properties as equals: 31 * hash(type) + hash(content).
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String = "FormDialogElementWarningText(type=$type, content=$content)"

    public class Creator : Parcelable.Creator<FormDialogElementWarningText> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementWarningText {
            // A null string in the parcel makes !! throw NullPointerException.
            return FormDialogElementWarningText(
                type = parcel.readString()!!,
                content = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FormDialogElementWarningText?> = arrayOfNulls(size)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<FormDialogElementWarningText> = Creator()
    }
}
