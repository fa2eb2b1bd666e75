/*
 * Holds a page number, page size and total count for paged requests. Gson maps it to JSON through
 * the serialized names, and Android passes it between components as a Parcelable. Its parcel form
 * is three ints that writeToParcel writes and PagingCreator, exposed as CREATOR, reads back by
 * position.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Paging(

    @SerializedName("pageNumber")
    var pageNumber: Int = 0,
    @SerializedName("pageSize")
    var pageSize: Int = 0,
    @SerializedName("total")
    var total: Int = 0

) : Parcelable{

    /**
     * Reads the ints in the same order writeToParcel writes them, so reordering either side
     * silently swaps pageNumber, pageSize and total.
     */
    class PagingCreator : Parcelable.Creator<Paging> {
        override fun createFromParcel(parcel: Parcel): Paging {
            return Paging(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Paging?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Paging> = PagingCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pageNumber)
        dest.writeInt(pageSize)
        dest.writeInt(total)
    }

}
