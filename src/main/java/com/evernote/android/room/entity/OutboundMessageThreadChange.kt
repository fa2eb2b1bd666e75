/*
 * Represents one recorded change to an outbound message thread, with a manually assigned key and
 * every column except id nullable, and parcels it for passing between components. Each nullable
 * non-string field is preceded by an int flag. The nested creator consumes the flags and values in
 * exactly the write order, so both sides must change together.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import messages.ThreadChangeType
import converter.ConverterTypes

@Entity(tableName = "outbound_message_thread_changes")
@TypeConverters(ConverterTypes::class)
data class OutboundMessageThreadChange(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "change_type")
    val changeType: ThreadChangeType?,
    @ColumnInfo(name = "destination_message_thread_id")
    val destinationId: Int?,
    @ColumnInfo(name = "outbound_message_thread_id")
    val outboundId: Int?,
    @ColumnInfo(name = "string_value")
    val stringValue: String?,
    @ColumnInfo(name = "sent_at")
    val createdTimestamp: Long?,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
    @ColumnInfo(name = "identity_id")
    val identityId: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For each nullable field the layout is flag then value. For example, a change with eventId 42
     * and no identityId ends with the ints 1, 42, 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // The optional enum gets both a flag and its name, so a null changeType stays
        // distinguishable and never reaches valueOf on read.
        changeType?.let {
            out.writeInt(1)
            out.writeString(it.name)
        } ?: out.writeInt(0)
        destinationId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        outboundId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        // stringValue needs no flag because writeString and readString carry null themselves.
        out.writeString(stringValue)
        // The timestamp is a long, so its flag int is followed by writeLong and must be read back
        // with readLong.
        createdTimestamp?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: out.writeInt(0)
        eventId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        identityId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundMessageThreadChange> = OutboundMessageThreadChangeCreator()
    }

    class OutboundMessageThreadChangeCreator : Parcelable.Creator<OutboundMessageThreadChange> {
        override fun createFromParcel(source: Parcel): OutboundMessageThreadChange {
            return OutboundMessageThreadChange(
                source.readInt(),
                if (source.readInt() != 0) ThreadChangeType.valueOf(source.readString()!!) else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<OutboundMessageThreadChange?> {
            return arrayOfNulls(size)
        }
    }
}
