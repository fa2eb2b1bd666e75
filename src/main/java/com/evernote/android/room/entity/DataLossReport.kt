/*
 * Room entity row for the data_loss_reports table that can also be passed through an Android
 * Parcel. writeToParcel and Creator.createFromParcel must use the same field order: guid, error
 * code as its enum name, the optional parameter, then the prompt flag as an int.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import errors.ErrorCode
import imaging.BitmapCompressor

@Entity(tableName = "data_loss_reports")
@TypeConverters(BitmapCompressor::class)
data class DataLossReport(
    @PrimaryKey private val guid: String,
    @ColumnInfo(name = "error_code") private val errorCode: ErrorCode,
    @ColumnInfo(name = "param") private val parameter: String?,
    @ColumnInfo(name = "do_not_prompt_user") private val doNotPromptUser: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(guid)
        // The enum is written by constant name, so renaming an ErrorCode constant breaks reading
        // it back with valueOf.
        writeString(errorCode.name)
        writeString(parameter)
        writeInt(if (doNotPromptUser) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataLossReport> = Creator
    }

    object Creator : Parcelable.Creator<DataLossReport> {
        /**
         * Reads fields in write order; a null guid or error name throws at the !! assertion, and
         * an unknown name makes valueOf throw IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            DataLossReport(
                readString()!!,
                ErrorCode.valueOf(readString()!!),
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DataLossReport?> = arrayOfNulls(size)
    }
}
