/*
 * Stores one change to a message thread as a row of message_thread_changes and lets it be passed
 * as a Parcelable. writeToParcel writes the fields in constructor order, and
 * MessageThreadChangeCreator reads them back in that same order, so the two must always be edited
 * together.
 */
package com.evernote.android.room.entity

import messages.ThreadChangeType
import converter.ConverterTypes
import parcels.ParcelWriter
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.b_2
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters

/**
 * Room applies the converters in ConverterTypes when reading and writing this entity's columns.
 */
@TypeConverters(
    value = [ConverterTypes::class]
)
/**
 * The key is the pair of id and thread, so the same id may occur once in each thread.
 */
@Entity(primaryKeys = ["id", "message_thread_id"], tableName = "message_thread_changes")
data class MessageThreadChange(
    val id: Int,
    @ColumnInfo(name = "change_type") val changeType: ThreadChangeType?,
    @ColumnInfo(name = "message_thread_id") val threadId: Int,
    @ColumnInfo(name = "changed_by_user_id") val changedByUserId: Int?,
    @ColumnInfo(name = "changed_at") val changedAtTimestamp: Long?,
    @ColumnInfo(name = "event_id") val eventId: Int?,
    @ColumnInfo(name = "string_value") val stringValue: String?,
    @ColumnInfo(name = "identity_id") val identityId: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (changeType != null) {
            parcel.writeInt(1)
            // The enum is written by its name, so createFromParcel depends on that name still
            // matching a ThreadChangeType constant.
            parcel.writeString(changeType.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(threadId)
        if (changedByUserId != null) {
            // The creator reads a flag int and then an int here. For example, 42 must come back as
            // 1 followed by 42, while null is the single 0 below.
            b_2.writeMarkerAndInt(parcel, 1, changedByUserId)
        } else {
            parcel.writeInt(0)
        }
        if (changedAtTimestamp != null) {
            ParcelWriter.writeIntAndLong(parcel, 1, changedAtTimestamp)
        } else {
            parcel.writeInt(0)
        }
        if (eventId != null) {
            b_2.writeMarkerAndInt(parcel, 1, eventId)
        } else {
            parcel.writeInt(0)
        }
        // There is no flag here, because Parcel.writeString accepts null and readString returns
        // it.
        parcel.writeString(stringValue)
        if (identityId != null) {
            b_2.writeMarkerAndInt(parcel, 1, identityId)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageThreadChange> = MessageThreadChangeCreator()
    }

    class MessageThreadChangeCreator : Parcelable.Creator<MessageThreadChange> {
        override fun createFromParcel(`in`: Parcel): MessageThreadChange {
            return MessageThreadChange(
                `in`.readInt(),
                if (`in`.readInt() != 0) {
                    // Throws if the string is null or does not match any constant.
                    ThreadChangeType.valueOf(`in`.readString()!!)
                } else {
                    null
                },
                `in`.readInt(),
                if (`in`.readInt() != 0) {
                    `in`.readInt()
                } else {
                    null
                },
                if (`in`.readInt() != 0) {
                    `in`.readLong()
                } else {
                    null
                },
                if (`in`.readInt() != 0) {
                    `in`.readInt()
                } else {
                    null
                },
                `in`.readString(),
                if (`in`.readInt() != 0) {
                    `in`.readInt()
                } else {
                    null
                }
            )
        }

        /**
         * The slots start as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<MessageThreadChange?> {
            return arrayOfNulls(size)
        }
    }
}
