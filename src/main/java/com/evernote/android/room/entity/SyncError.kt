/*
 * Records a failed sync attempt for one item as a Room row, keyed jointly by the item GUID and the
 * linked notebook GUID, so one GUID can have a separate row for each linked notebook. The entity
 * also round-trips through a Parcel. writeToParcel writes the fields in declaration order, and
 * SyncErrorCreator reads them back in that same order, so adding or moving a field means changing
 * both.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.b_2
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import util.ExceptionUtils
import app.model.enums.ItemType
import app.util.CommonUtils

@Entity(
    tableName = "sync_errors",
    primaryKeys = ["guid", "linked_notebook_guid"]
)
@TypeConverters(ExceptionUtils::class)
data class SyncError(
    val guid: String,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String,
    val type: ItemType,
    @ColumnInfo(name = "date")
    val lastSyncAttemptTimestamp: Long,
    @ColumnInfo(name = "count")
    val attemptsCount: Int,
    val error: String?,
    val usn: Int?,
    @ColumnInfo(name = "time")
    val updatedAtTimestamp: Long?,
    @ColumnInfo(name = "content_hash")
    val contentHash: String?,
    @ColumnInfo(name = "title_hash")
    val titleHash: String?,
    @ColumnInfo(name = "recoverable_err")
    val isErrorRecoverable: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(guid)
            writeString(linkedNotebookGuid)
            // The enum travels by its constant name and is rebuilt with valueOf, which throws if
            // the name matches no ItemType constant.
            writeString(type.name)
            writeLong(lastSyncAttemptTimestamp)
            writeInt(attemptsCount)
            writeString(error)
            // presence flag, followed by the USN when there is one
            if (usn != null) {
                // Whatever this call writes must match the reader, which takes one int and, when
                // that int is nonzero, one more int.
                b_2.writeMarkerAndInt(this, 1, usn)
            } else {
                writeInt(0)
            }
            // presence flag, followed by the timestamp when there is one
            if (updatedAtTimestamp != null) {
                // The creator reads this back as an int flag and then, if the flag is nonzero, a
                // long. A null timestamp leaves only the 0 flag.
                CommonUtils.writeIntAndLong(this, 1, updatedAtTimestamp)
            } else {
                writeInt(0)
            }
            writeString(contentHash)
            writeString(titleHash)
            writeInt(if (isErrorRecoverable) 1 else 0)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = SyncErrorCreator()
    }

    class SyncErrorCreator : Parcelable.Creator<SyncError> {

        override fun createFromParcel(source: Parcel): SyncError {
            return SyncError(
                source.readString()!!,
                source.readString()!!,
                ItemType.valueOf(source.readString()!!),
                source.readLong(),
                source.readInt(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                source.readString(),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SyncError?> = arrayOfNulls(size)
    }
}
