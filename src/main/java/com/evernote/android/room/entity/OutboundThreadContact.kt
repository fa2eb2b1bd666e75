/*
 * Holds a contact attached to an outbound thread, reusing the reshare recipient contact as
 * embedded columns, plus an enum failure kind. Parcelling writes id, thread id, the contact's own
 * parcel data and then the enum name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.embedded.OutboundReshareRecipientContact
import com.evernote.database.dao.DimensionUtil
import lookup.ValueKind

@Entity(tableName = "outbound_thread_contacts")
@TypeConverters(DimensionUtil::class)
data class OutboundThreadContact(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "outbound_thread_id")
    val threadId: Int,
    @Embedded
    val contact: OutboundReshareRecipientContact,
    @ColumnInfo(name = "fail_type")
    val failType: ValueKind
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(threadId)
        // This write is delegated, and createFromParcel calls the contact CREATOR at the same
        // point. The enum name is only read correctly if both contact methods agree.
        contact.writeToParcel(out, 0)
        // Written by name and restored with valueOf, which throws if the string is null or matches
        // no ValueKind constant.
        out.writeString(failType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundThreadContact> = OutboundThreadContactCreator()
    }

    class OutboundThreadContactCreator : Parcelable.Creator<OutboundThreadContact> {
        override fun createFromParcel(source: Parcel): OutboundThreadContact {
            return OutboundThreadContact(
                source.readInt(),
                source.readInt(),
                OutboundReshareRecipientContact.CREATOR.createFromParcel(source),
                ValueKind.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<OutboundThreadContact?> {
            return arrayOfNulls(size)
        }
    }
}
