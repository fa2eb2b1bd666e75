/*
 * Room entity for identities rows keyed by identity_id, whose embedded Contact columns are stored
 * in the same table, and which is also Parcelable. writeToParcel and Creator.createFromParcel walk
 * the eight fields in the same sequence of ints, longs and nested Contact data. A skipped or extra
 * read therefore shifts every later field.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.Contact

@Entity(tableName = "identities")
data class Identity(
    @PrimaryKey @ColumnInfo(name = "identity_id") private val id: Int,
    @Embedded private val contact: Contact?,
    @ColumnInfo(name = "user_id") private val userId: Int?,
    @ColumnInfo(name = "deactivated") private val isDeactivated: Boolean,
    @ColumnInfo(name = "same_business") private val isSameBusiness: Boolean,
    @ColumnInfo(name = "blocked_timestamp") private val blockedTimestamp: Long?,
    @ColumnInfo(name = "event_id") private val eventId: Int?,
    @ColumnInfo(name = "blocked") private val isBlocked: Boolean
) : Parcelable {

    override fun describeContents() = 0

    // Nullable values are written as a presence flag followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        // If contact is null, let is skipped and the elvis branch writes the 0 flag. If it is
        // non-null, the block returns Unit rather than null, so the elvis branch is not taken.
        contact?.let {
            writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        userId?.let {
            writeInt(1)
            writeInt(it)
        } ?: parcel.writeInt(0)
        writeInt(if (isDeactivated) 1 else 0)
        writeInt(if (isSameBusiness) 1 else 0)
        blockedTimestamp?.let {
            writeInt(1)
            writeLong(it)
        } ?: parcel.writeInt(0)
        eventId?.let {
            writeInt(1)
            writeInt(it)
        } ?: parcel.writeInt(0)
        writeInt(if (isBlocked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Identity> = Creator
    }

    object Creator : Parcelable.Creator<Identity> {
        /**
         * Each flag is read before its value. For example, ints 1 then 42 give userId 42, while a
         * 0 flag yields null and consumes nothing more. Contact.CREATOR reads its own fields from
         * this same parcel.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            Identity(
                readInt(),
                if (readInt() != 0) Contact.CREATOR.createFromParcel(this) else null,
                if (readInt() != 0) readInt() else null,
                readInt() != 0,
                readInt() != 0,
                if (readInt() != 0) readLong() else null,
                if (readInt() != 0) readInt() else null,
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Identity?> = arrayOfNulls(size)
    }
}
