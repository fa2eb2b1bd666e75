/*
 * Carries a list of CheckItem values through a Parcel as an item count followed by each item's
 * fields; the constructor reads the count, then that many items through CheckItem's CREATOR.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable

data class CheckItemWrapper(val items: List<CheckItem>) : Parcelable {

    constructor(source: Parcel) : this(
        ArrayList<CheckItem>().apply {
            this += List(source.readInt()) {
                CheckItem.CREATOR.createFromParcel(source)
            }
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so the reader knows how many items follow; an empty list writes
        // just 0.
        dest.writeInt(items.size)
        items.forEach { checkItem ->
            checkItem.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckItemWrapper> = object : Parcelable.Creator<CheckItemWrapper> {
            override fun createFromParcel(source: Parcel): CheckItemWrapper = CheckItemWrapper(source)
            override fun newArray(size: Int): Array<CheckItemWrapper?> = arrayOfNulls(size)
        }
    }
}
