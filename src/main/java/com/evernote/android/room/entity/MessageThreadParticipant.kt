/*
 * Stores one row of message_thread_participants, linking an identity to a message thread, and
 * makes it Parcelable by writing its two ints in field order and reading them back in the same
 * order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key lets each identity appear at most once per thread.
 */
@Entity(primaryKeys = ["message_thread_id", "participant_id"], tableName = "message_thread_participants")
data class MessageThreadParticipant(
    @ColumnInfo(name = "message_thread_id") val messageThreadId: Int,
    @ColumnInfo(name = "participant_id") val identityId: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(messageThreadId)
        // This must stay second, matching the creator's second readInt.
        parcel.writeInt(identityId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageThreadParticipant> = MessageThreadParticipantCreator()
    }

    class MessageThreadParticipantCreator : Parcelable.Creator<MessageThreadParticipant> {
        override fun createFromParcel(`in`: Parcel): MessageThreadParticipant {
            return MessageThreadParticipant(
                `in`.readInt(),
                `in`.readInt()
            )
        }

        override fun newArray(size: Int): Array<MessageThreadParticipant?> {
            return arrayOfNulls(size)
        }
    }
}
