/*
 * Carries a form dialog's outcome as a CeEvent that Moshi can serialize and that can travel in a
 * Parcel. writeToParcel writes the id, the result's enum name, a presence flag, then a count and
 * key/element pairs. createFromParcel reads them back in that same order, so the two must change
 * together.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogResponse(
        val correlationId: String,
        val result: FormSubmitResult,
        val values: Map<String, Element>?
) :
        CeEvent(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(correlationId)
        out.writeString(result.name)
        // A leading 1 or 0 keeps a null map apart from an empty one: an empty map writes 1 then 0.
        if (values != null) {
            out.writeInt(1)
            out.writeInt(values.size)
            values.forEach {
                out.writeString(it.key)
                it.value.writeToParcel(out, 0)
            }
        } else {
            out.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<FormDialogResponse> {
        override fun createFromParcel(inParcel: Parcel): FormDialogResponse {
            val correlationId = inParcel.readString()!!
            // valueOf turns the written enum name back into a constant and throws if no constant
            // has that name.
            val result = FormSubmitResult.valueOf(inParcel.readString()!!)
            val values: MutableMap<String, Element>?
            if (inParcel.readInt() != 0) {
                values = mutableMapOf()
                var elementCount = inParcel.readInt()
                while (elementCount != 0) {
                    values[inParcel.readString()!!] = Element.CREATOR.createFromParcel(inParcel)
                    elementCount--
                }
            } else {
                values = null
            }

            return FormDialogResponse(correlationId, result, values)
        }

        override fun newArray(size: Int): Array<FormDialogResponse?> {
            return arrayOfNulls(size)
        }
    }
}
