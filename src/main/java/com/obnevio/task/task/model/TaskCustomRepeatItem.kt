/*
 * Wraps a title and an integer position in a Parcelable value so it can be written to and rebuilt
 * from an Android Parcel. The constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable

data class TaskCustomRepeatItem(val title: String, val position: Int) : Parcelable {

    /**
     * Reads title first, then position. A null string in the parcel throws here because of the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskCustomRepeatItem> {
        override fun createFromParcel(parcel: Parcel): TaskCustomRepeatItem {
            return TaskCustomRepeatItem(parcel)
        }

        override fun newArray(size: Int): Array<TaskCustomRepeatItem?> {
            return arrayOfNulls(size)
        }
    }
}
