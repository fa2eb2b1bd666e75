/*
 * Maps one row of message_threads, keyed by message_thread_id, and serializes it to and from an
 * Android Parcel. A thread carries several optional message-id markers: max message, last read and
 * max deleted, with separate local_ versions of the last two. It also carries optional event and
 * outbound-thread ids. Each of these is written with a presence flag so that null survives the
 * round trip. writeToParcel and CREATOR.createFromParcel rely on the same fixed order of eleven
 * fields, and equals and hashCode cover the same eleven.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on original_outbound_thread_id speeds lookups by that id but does not make the column
 * unique, so several threads may share a value.
 */
@Entity(
    tableName = "message_threads",
    indices = [
        Index(value = ["original_outbound_thread_id"]),
    ],
)
class MessageThread(
    @PrimaryKey
    @ColumnInfo(name = "message_thread_id")
    val id: Int,
    val snippet: String?,
    @ColumnInfo(name = "max_message_id")
    val maxMessageId: Int?,
    @ColumnInfo(name = "last_read_message_id")
    val lastReadMessageId: Int?,
    @ColumnInfo(name = "max_deleted_message_id")
    val maxDeletedMessageId: Int?,
    @ColumnInfo(name = "local_last_read_message_id")
    val localLastReadMessageId: Int?,
    @ColumnInfo(name = "local_max_deleted_message_id")
    val localMaxDeletedMessageId: Int?,
    val name: String?,
    @ColumnInfo(name = "group_thread")
    val isGroupThread: Boolean,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
    @ColumnInfo(name = "original_outbound_thread_id")
    val originalOutboundThreadId: Int?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeInt(id)
        // snippet and name go through writeString, which carries null by itself, so unlike the
        // Int? fields they need no flag.
        dest.writeString(snippet)
        // Nullable values are written as a presence flag followed by the value
        val maxMessageId = this.maxMessageId
        // A thread with maxMessageId 12 writes 1 and then 12. With null it writes only 0, so
        // threads occupy different numbers of ints depending on which fields are set, and the
        // reader must follow the flags.
        if (maxMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(maxMessageId)
        } else {
            dest.writeInt(0)
        }
        val lastReadMessageId = this.lastReadMessageId
        if (lastReadMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(lastReadMessageId)
        } else {
            dest.writeInt(0)
        }
        val maxDeletedMessageId = this.maxDeletedMessageId
        if (maxDeletedMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(maxDeletedMessageId)
        } else {
            dest.writeInt(0)
        }
        val localLastReadMessageId = this.localLastReadMessageId
        if (localLastReadMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(localLastReadMessageId)
        } else {
            dest.writeInt(0)
        }
        val localMaxDeletedMessageId = this.localMaxDeletedMessageId
        if (localMaxDeletedMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(localMaxDeletedMessageId)
        } else {
            dest.writeInt(0)
        }
        // name sits after the five id markers. Moving this write without moving the matching
        // readString in createFromParcel would shift every later value.
        dest.writeString(name)
        // Booleans are written as 1 or 0, and createFromParcel reads any non-zero value as true.
        dest.writeInt(if (isGroupThread) 1 else 0)
        val eventId = this.eventId
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeInt(eventId)
        } else {
            dest.writeInt(0)
        }
        val originalOutboundThreadId = this.originalOutboundThreadId
        if (originalOutboundThreadId != null) {
            dest.writeInt(1)
            dest.writeInt(originalOutboundThreadId)
        } else {
            dest.writeInt(0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageThread) return false

        if (id != other.id) return false
        if (snippet != other.snippet) return false
        if (maxMessageId != other.maxMessageId) return false
        if (lastReadMessageId != other.lastReadMessageId) return false
        if (maxDeletedMessageId != other.maxDeletedMessageId) return false
        if (localLastReadMessageId != other.localLastReadMessageId) return false
        if (localMaxDeletedMessageId != other.localMaxDeletedMessageId) return false
        if (name != other.name) return false
        if (isGroupThread != other.isGroupThread) return false
        if (eventId != other.eventId) return false
        if (originalOutboundThreadId != other.originalOutboundThreadId) return false

        return true
    }

    /**
     * Nullable Ints add 0 when null. A thread with a null maxMessageId therefore hashes the same
     * at that step as one whose maxMessageId is 0, while equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (snippet?.hashCode() ?: 0)
        result = 31 * result + (maxMessageId?.hashCode() ?: 0)
        result = 31 * result + (lastReadMessageId?.hashCode() ?: 0)
        result = 31 * result + (maxDeletedMessageId?.hashCode() ?: 0)
        result = 31 * result + (localLastReadMessageId?.hashCode() ?: 0)
        result = 31 * result + (localMaxDeletedMessageId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (if (isGroupThread) 1 else 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (originalOutboundThreadId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MessageThread(id=$id, snippet=$snippet, maxMessageId=$maxMessageId, lastReadMessageId=$lastReadMessageId, maxDeletedMessageId=$maxDeletedMessageId, localLastReadMessageId=$localLastReadMessageId, localMaxDeletedMessageId=$localMaxDeletedMessageId, name=$name, isGroupThread=$isGroupThread, eventId=$eventId, originalOutboundThreadId=$originalOutboundThreadId)"

    companion object CREATOR : Parcelable.Creator<MessageThread> {
        /**
         * Each if reads the flag first and reads the value only when the flag is non-zero. Kotlin
         * evaluates the arguments left to right, which keeps these reads in step with
         * writeToParcel's order.
         */
        override fun createFromParcel(parcel: Parcel): MessageThread =
            MessageThread(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
            )

        /**
         * The Parcel framework uses this when reading typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<MessageThread?> = arrayOfNulls(size)
    }
}
