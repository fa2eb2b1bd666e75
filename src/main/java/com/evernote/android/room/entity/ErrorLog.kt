/*
 * Room entity for error_log_table rows, each holding an operation name, a time and an optional
 * message, and also passable through a Parcel. Room generates the id key. writeToParcel and
 * Creator.createFromParcel both use the order id, operation, timestamp, message.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "error_log_table")
data class ErrorLog(
    @PrimaryKey(autoGenerate = true) private val id: Int,
    private val operation: String,
    @ColumnInfo(name = "err_time") private val timestamp: Long,
    private val message: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(operation)
        writeLong(timestamp)
        writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorLog> = Creator
    }

    object Creator : Parcelable.Creator<ErrorLog> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Kotlin evaluates arguments left to right, so these reads consume the parcel in the
            // same order writeToParcel wrote it.
            ErrorLog(readInt(), readString()!!, readLong(), readString())
        }

        override fun newArray(size: Int): Array<ErrorLog?> = arrayOfNulls(size)
    }
}
