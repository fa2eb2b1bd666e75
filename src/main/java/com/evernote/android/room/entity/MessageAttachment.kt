/*
 * Maps one row of message_attachments, keyed by its own id and linked to a message through
 * message_id and message_thread_id, and lets the object travel in an Android Parcel. Room handles
 * this entity's non-primitive fields through the two converter classes named on the class. The
 * Parcel code handles them itself: the type goes out as its enum constant name and each Uri as a
 * nested Parcelable. The field order in writeToParcel must match CREATOR.createFromParcel exactly.
 * equals and hashCode both cover all twelve fields.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters as AttachmentTypeTypeConverters
import com.evernote.payment.CommonTypeConverters
import messages.AttachmentType

/**
 * The index covers the same two columns that form the messages table key, so attachments for one
 * message can be found without scanning the whole table.
 */
@Entity(
    tableName = "message_attachments",
    indices = [
        Index(value = ["message_id", "message_thread_id"]),
    ],
)
@TypeConverters(AttachmentTypeTypeConverters::class, CommonTypeConverters::class)
class MessageAttachment(
    @PrimaryKey
    val id: Int,
    val guid: String?,
    @ColumnInfo(name = "message_id")
    val messageId: Int,
    @ColumnInfo(name = "message_thread_id")
    val messageThreadId: Int,
    @ColumnInfo(name = "ordering")
    val order: Int,
    @ColumnInfo(name = "shard_id")
    val shardId: String?,
    val type: AttachmentType,
    val title: String?,
    @ColumnInfo(name = "user_id")
    val userId: Int,
    @ColumnInfo(name = "note_store_url")
    val noteStoreUrl: Uri?,
    @ColumnInfo(name = "web_prefix_url")
    val webPrefixUrl: Uri?,
    val snippet: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeInt(id)
        dest.writeString(guid)
        dest.writeInt(messageId)
        dest.writeInt(messageThreadId)
        dest.writeInt(order)
        dest.writeString(shardId)
        // The constant's name is written rather than its ordinal. createFromParcel turns it back
        // with valueOf, which throws IllegalArgumentException for a name AttachmentType does not
        // have.
        dest.writeString(type.name)
        dest.writeString(title)
        dest.writeInt(userId)
        // writeParcelable writes a null marker for a null Uri, and readParcelable returns null for
        // it. So these nullable fields need no separate presence flag.
        dest.writeParcelable(noteStoreUrl, flags)
        dest.writeParcelable(webPrefixUrl, flags)
        // snippet is the last value written, and it must stay the last argument read in
        // createFromParcel.
        dest.writeString(snippet)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageAttachment) return false

        if (id != other.id) return false
        if (guid != other.guid) return false
        if (messageId != other.messageId) return false
        if (messageThreadId != other.messageThreadId) return false
        if (order != other.order) return false
        if (shardId != other.shardId) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (userId != other.userId) return false
        if (noteStoreUrl != other.noteStoreUrl) return false
        if (webPrefixUrl != other.webPrefixUrl) return false
        if (snippet != other.snippet) return false

        return true
    }

    override fun hashCode(): Int {
        // This follows the same 31-multiplier fold in equals order. For example, id 5 followed by
        // a null guid gives 31*5+0 = 155 before messageId is added, so a null field still shifts
        // later fields' weight.
        var result = id
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + messageId
        result = 31 * result + messageThreadId
        result = 31 * result + order
        result = 31 * result + (shardId?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + userId
        result = 31 * result + (noteStoreUrl?.hashCode() ?: 0)
        result = 31 * result + (webPrefixUrl?.hashCode() ?: 0)
        result = 31 * result + (snippet?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MessageAttachment(id=$id, guid=$guid, messageId=$messageId, messageThreadId=$messageThreadId, order=$order, shardId=$shardId, type=$type, title=$title, userId=$userId, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, snippet=$snippet)"

    companion object CREATOR : Parcelable.Creator<MessageAttachment> {
        /**
         * Passing this class's class loader lets readParcelable resolve the Uri creator. The
         * values come back in the order writeToParcel wrote them, and the !! on the type name
         * relies on writeToParcel always writing a non-null name.
         */
        override fun createFromParcel(parcel: Parcel): MessageAttachment =
            MessageAttachment(
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                AttachmentType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt(),
                parcel.readParcelable(MessageAttachment::class.java.classLoader),
                parcel.readParcelable(MessageAttachment::class.java.classLoader),
                parcel.readString(),
            )

        /**
         * The Parcel framework uses this when reading typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<MessageAttachment?> = arrayOfNulls(size)
    }
}
