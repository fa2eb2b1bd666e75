/*
 * Holds an outbound message thread row with a group flag and an enum failure kind. It parcels the
 * three fields in a fixed order, and the nested creator reads them back in that same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.payment.CommonTypeConverters
import lookup.ContactSource

@Entity(tableName = "outbound_message_threads")
@TypeConverters(CommonTypeConverters::class)
data class OutboundMessageThread(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "group_thread")
    val isGroupThread: Boolean,
    @ColumnInfo(name = "fail_type")
    val failType: ContactSource
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // The boolean is written as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (isGroupThread) 1 else 0)
        // The non-null enum goes out as its name and comes back through valueOf, which throws if
        // the name matches no constant.
        out.writeString(failType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundMessageThread> = OutboundMessageThreadCreator()
    }

    class OutboundMessageThreadCreator : Parcelable.Creator<OutboundMessageThread> {
        override fun createFromParcel(source: Parcel): OutboundMessageThread {
            return OutboundMessageThread(
                source.readInt(),
                source.readInt() != 0,
                ContactSource.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<OutboundMessageThread?> {
            return arrayOfNulls(size)
        }
    }
}
