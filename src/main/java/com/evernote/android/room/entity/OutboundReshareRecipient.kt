/*
 * Stores a reshare recipient row whose contact columns are embedded into the same table. It
 * parcels the row by writing its own ints around the contact's parcel form. The creator reads id
 * and thread id, delegates to the contact's CREATOR for the middle section, then reads the flagged
 * identityId. The contact's read must therefore consume exactly what its writeToParcel wrote.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.OutboundReshareRecipientContact

@Entity(tableName = "outbound_reshare_recipients")
data class OutboundReshareRecipient(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "thread_id")
    val messageThreadId: Int,
    @Embedded
    val contact: OutboundReshareRecipientContact,
    @ColumnInfo(name = "identity_id")
    val identityId: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(messageThreadId)
        // The contact data sits between the thread id and the identityId flag, so any change in
        // its layout shifts everything after it.
        contact.writeToParcel(out, 0)
        identityId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundReshareRecipient> = OutboundReshareRecipientCreator()
    }

    class OutboundReshareRecipientCreator : Parcelable.Creator<OutboundReshareRecipient> {
        override fun createFromParcel(source: Parcel): OutboundReshareRecipient {
            return OutboundReshareRecipient(
                source.readInt(),
                source.readInt(),
                OutboundReshareRecipientContact.CREATOR.createFromParcel(source),
                if (source.readInt() != 0) source.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<OutboundReshareRecipient?> {
            return arrayOfNulls(size)
        }
    }
}
