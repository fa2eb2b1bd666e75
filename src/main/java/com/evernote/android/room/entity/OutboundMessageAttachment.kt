/*
 * Stores one attachment row for an outbound message in Room and lets it be passed between
 * components as a Parcelable. writeToParcel and the nested creator handle the fields in the same
 * order, and the creator reads them back by position into the constructor. Adding, removing or
 * reordering a field therefore means changing both methods together.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.tortavex.StyleableAttrs
import messages.AttachmentType

@Entity(tableName = "outbound_message_attachments")
@TypeConverters(StyleableAttrs::class)
data class OutboundMessageAttachment(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val guid: String?,
    @ColumnInfo(name = "outbound_message_id")
    val outboundMessageId: Int,
    @ColumnInfo(name = "ordering")
    val order: Int,
    @ColumnInfo(name = "shard_id")
    val shardId: String?,
    val type: AttachmentType,
    val title: String?,
    val snippet: String?,
    val privilege: Int?,
    @ColumnInfo(name = "user_id")
    val userId: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable strings go through writeString, which records null itself. Nullable ints instead
     * get a presence flag, so a privilege of 5 writes 1 then 5, and a null privilege writes only
     * 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(guid)
        out.writeInt(outboundMessageId)
        out.writeInt(order)
        out.writeString(shardId)
        out.writeString(type.name)
        out.writeString(title)
        out.writeString(snippet)
        privilege?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        userId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundMessageAttachment> = OutboundMessageAttachmentCreator()
    }

    class OutboundMessageAttachmentCreator : Parcelable.Creator<OutboundMessageAttachment> {
        /**
         * Reads in write order. Each flag int decides whether the next int is read, and the type
         * name must match an AttachmentType constant or valueOf throws.
         */
        override fun createFromParcel(source: Parcel): OutboundMessageAttachment {
            return OutboundMessageAttachment(
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                AttachmentType.valueOf(source.readString()!!),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<OutboundMessageAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
