/*
 * Event holding a CeApp, a version and an optional Payload array, which is read from JSON and can
 * also pass through an Android Parcel. Equality and hashing compare the array by its contents.
 * writeToParcel and Creator.createFromParcel must use the same field order: app name, version, a
 * presence flag, then the count and each payload.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActivateAppCeEvent(
    val app: CeApp,
    val version: String,
    val payload: Array<Payload>?
) : CeEvent(), Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same class, so an instance of a subclass never equals this one.
        if (other?.javaClass != javaClass) return false

        other as ActivateAppCeEvent

        if (app != other.app) return false
        if (version != other.version) return false
        // contentEquals counts two null arrays as equal and otherwise compares the elements
        // pairwise.
        if (!payload.contentEquals(other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + payload.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "ActivateAppCeEvent(app=$app, version=$version, payload=${payload?.contentToString()})"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by name and read back with CeApp.valueOf, so the name must match a
        // constant when the parcel is read.
        dest.writeString(this.app.name)
        dest.writeString(this.version)
        // Writes 1, then the count and each payload, or only 0 for null, so the reader can tell a
        // null array from an empty one.
        if (this.payload != null) {
            dest.writeInt(1)
            val payloadArray = this.payload
            val length = payloadArray.size
            dest.writeInt(length)
            payloadArray.forEach {
                it.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ActivateAppCeEvent> {

        override fun createFromParcel(parcel: Parcel): ActivateAppCeEvent {
            return ActivateAppCeEvent(
                CeApp.valueOf(parcel.readString()),
                parcel.readString(),
            parcel.readInt().let {
                    if (it != 0) {
                        // Reads the count, then builds that many payloads in order from the same
                        // parcel.
                        Array<Payload>(parcel.readInt()) { _ ->
                            Payload.CREATOR.createFromParcel(parcel) as Payload
                        }
                    } else null
                })

            }

        override fun newArray(size: Int): Array<ActivateAppCeEvent?> {
            return arrayOfNulls(size)
        }
    }
}
