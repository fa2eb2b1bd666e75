/*
 * Holds a user's ID, name and email as a Room row and parcels the four fields in the same order
 * they are read back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on user_id is not unique, so several rows may share one userId.
 */
@Entity(
    tableName = "user_info",
    indices = [Index(name = "index_user_info_user_id", value = ["user_id"])]
)
/**
 * With autoGenerate, Room treats an id of 0 as unset on insert and assigns the next row ID.
 */
data class UserInfo(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "user_id") val userId: Long,
    val name: String?,
    val email: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(id)
            writeLong(userId)
            writeString(name)
            writeString(email)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = UserInfoCreator()
    }

    class UserInfoCreator : Parcelable.Creator<UserInfo> {

        override fun createFromParcel(source: Parcel): UserInfo {
            return UserInfo(
                source.readInt(),
                source.readLong(),
                source.readString(),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }
}
