/*
 * Room entity for a row in outbound_messages, holding a message body, the threads it targets,
 * send-attempt bookkeeping and a failType, and Parcelable so it can be copied through a Parcel.
 * writeToParcel and createFromParcel share one fixed field order. They write each nullable Int
 * behind a 1 or 0 flag and carry failType as its enum constant name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters as BitUtils
import lookup.ContactKind

@Entity(
    tableName = "outbound_messages"
)
@TypeConverters(
    BitUtils::class
)
/**
 * The primary key is id, and the Kotlin property createdTimestamp is stored in the sent_at column.
 */
data class OutboundMessage(
    @PrimaryKey
    private val id: Int,

    @ColumnInfo(name = "destination_message_thread_id")
    private val destinationMessageThreadId: Int?,

    @ColumnInfo(name = "outbound_message_thread_id")
    private val outboundMessageThreadId: Int?,

    @ColumnInfo(name = "sent_at")
    private val createdTimestamp: Long,

    @ColumnInfo(name = "message_body")
    private val messageBody: String?,

    @ColumnInfo(name = "send_attempt_count")
    private val sendAttemptCount: Int,

    @ColumnInfo(name = "last_send_attempt")
    private val lastSendAttemptTimestamp: Long,

    @ColumnInfo(name = "event_id")
    private val eventId: Int?,

    @ColumnInfo(name = "fail_type")
    private val failType: ContactKind,

    @ColumnInfo(name = "reshare_message")
    private val isReshareMessage: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<OutboundMessage> {
        override fun createFromParcel(parcel: Parcel): OutboundMessage = OutboundMessage(
            id = parcel.readInt(),
            destinationMessageThreadId = if (parcel.readInt() != 0) {
                // Read only when the preceding flag is nonzero. A destinationMessageThreadId of 12
                // arrives as 1 then 12, and null arrives as a single 0.
                parcel.readInt()
            } else {
                null
            },
            outboundMessageThreadId = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            },
            createdTimestamp = parcel.readLong(),
            messageBody = parcel.readString(),
            sendAttemptCount = parcel.readInt(),
            lastSendAttemptTimestamp = parcel.readLong(),
            eventId = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            },
            failType = ContactKind.valueOf(parcel.readString()!!),
            isReshareMessage = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<OutboundMessage?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            if (destinationMessageThreadId != null) {
                writeInt(1)
                writeInt(destinationMessageThreadId)
            } else {
                writeInt(0)
            }

            if (outboundMessageThreadId != null) {
                writeInt(1)
                writeInt(outboundMessageThreadId)
            } else {
                writeInt(0)
            }
            // createdTimestamp and lastSendAttemptTimestamp are non-null Longs, so they are
            // written plainly with no flag.
            writeLong(createdTimestamp)
            writeString(messageBody)
            writeInt(sendAttemptCount)
            writeLong(lastSendAttemptTimestamp)
            if (eventId != null) {
                writeInt(1)
                writeInt(eventId)
            } else {
                writeInt(0)
            }
            // failType goes out by name, and createFromParcel rebuilds it with
            // ContactKind.valueOf. That call throws IllegalArgumentException for a name that
            // matches no constant, so renaming a constant breaks reading parcels written under the
            // old name.
            writeString(failType.name)
            // The final boolean becomes 1 or 0, and any nonzero int reads back as true.
            writeInt(if (isReshareMessage) 1 else 0)
        }
    }
}
