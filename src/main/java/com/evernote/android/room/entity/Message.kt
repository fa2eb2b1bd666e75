/*
 * Maps one row of the messages table, identified by the pair of message id and thread id, and
 * serializes it to and from an Android Parcel. writeToParcel and CREATOR.createFromParcel mirror
 * each other: every value, boolean and nullable marker is written and read in the same order.
 * Adding or moving a field therefore means changing both methods. equals compares every field, and
 * hashCode combines the same fields, so equal messages hash alike.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Room enforces uniqueness only on the pair of columns, so the same message_id may appear under
 * different message_thread_id values.
 */
@Entity(
    tableName = "messages",
    primaryKeys = ["message_id", "message_thread_id"],
)
class Message(
    @ColumnInfo(name = "message_id")
    val id: Int,
    @ColumnInfo(name = "message_thread_id")
    val messageThreadId: Int,
    @ColumnInfo(name = "sender_id")
    val senderId: Int,
    @ColumnInfo(name = "sent_at")
    val sentAtTimestamp: Long,
    @ColumnInfo(name = "message_body")
    val body: String?,
    @ColumnInfo(name = "received_at")
    val receivedAtTimestamp: Long?,
    @ColumnInfo(name = "reshare_message")
    val isReshareMessage: Boolean,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeInt(id)
        dest.writeInt(messageThreadId)
        dest.writeInt(senderId)
        dest.writeLong(sentAtTimestamp)
        // writeString accepts null and readString returns it as null, so body needs no presence
        // flag, unlike the nullable Long and Int below.
        dest.writeString(body)
        // Nullable values are written as a presence flag followed by the value
        val receivedAtTimestamp = this.receivedAtTimestamp
        if (receivedAtTimestamp != null) {
            dest.writeInt(1)
            dest.writeLong(receivedAtTimestamp)
        } else {
            dest.writeInt(0)
        }
        // Booleans are written as 1 or 0, and createFromParcel reads any non-zero value as true.
        dest.writeInt(if (isReshareMessage) 1 else 0)
        val eventId = this.eventId
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeInt(eventId)
        } else {
            dest.writeInt(0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false

        if (id != other.id) return false
        if (messageThreadId != other.messageThreadId) return false
        if (senderId != other.senderId) return false
        if (sentAtTimestamp != other.sentAtTimestamp) return false
        if (body != other.body) return false
        if (receivedAtTimestamp != other.receivedAtTimestamp) return false
        if (isReshareMessage != other.isReshareMessage) return false
        if (eventId != other.eventId) return false

        return true
    }

    override fun hashCode(): Int {
        // This is a 31-multiplier fold over the fields in equals order. With id 1, thread 2 and
        // sender 3, the running value goes 1, then 31*1+2=33, then 31*33+3=1026, before the
        // timestamp is mixed in. Null fields add 0.
        var result = id
        result = 31 * result + messageThreadId
        result = 31 * result + senderId
        result = 31 * result + sentAtTimestamp.hashCode().toInt()
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (receivedAtTimestamp?.hashCode() ?: 0)
        result = 31 * result + (if (isReshareMessage) 1 else 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Message(id=$id, messageThreadId=$messageThreadId, senderId=$senderId, sentAtTimestamp=$sentAtTimestamp, body=$body, receivedAtTimestamp=$receivedAtTimestamp, isReshareMessage=$isReshareMessage, eventId=$eventId)"

    companion object CREATOR : Parcelable.Creator<Message> {
        /**
         * Each nullable value is read as a flag first. A flag of 0 yields null without consuming a
         * value, which matches the single 0 written for null. Kotlin evaluates the arguments left
         * to right, which keeps the reads aligned with the writes.
         */
        override fun createFromParcel(parcel: Parcel): Message =
            Message(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
            )

        /**
         * The Parcel framework uses this when reading typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
    }
}
