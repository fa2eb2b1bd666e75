/*
 * Room entity for the duplicate_remote_notebooks table, indexed on notebook_guid, that is also
 * Parcelable. Each row keeps its own usn alongside a separate notebook_usn. writeToParcel and
 * Creator.createFromParcel share one fixed field order. In that order the restrictions travel as a
 * Java-serialized object and the notebook kind as its enum name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.auth.NotebookRestrictions
import app.model.enums.NotebookKind
import converter.ConverterTypes
import util.ExceptionUtils

@Entity(
    tableName = "duplicate_remote_notebooks",
    indices = [Index("notebook_guid")]
)
@TypeConverters(ExceptionUtils::class, ConverterTypes::class)
data class DuplicateRemoteNotebook(
    @PrimaryKey private val guid: String,
    private val usn: Int,
    @ColumnInfo(name = "share_name") private val name: String?,
    @ColumnInfo(name = "share_key") private val globalId: String?,
    @ColumnInfo(name = "stack") private val stackName: String?,
    @ColumnInfo(name = "notebook_guid") private val notebookGuid: String,
    @ColumnInfo(name = "permissions") private val restrictions: NotebookRestrictions,
    @ColumnInfo(name = "remote_source") private val remoteSource: NotebookKind,
    @ColumnInfo(name = "notebook_usn") private val notebookUsn: Int
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(guid)
        writeInt(usn)
        writeString(name)
        writeString(globalId)
        writeString(stackName)
        writeString(notebookGuid)
        // Uses Java serialization, and createFromParcel casts the result back, so a different type
        // coming out of the parcel throws ClassCastException.
        writeSerializable(restrictions)
        // The enum is written as its constant name and restored with valueOf, so a renamed
        // NotebookKind constant cannot be read back.
        writeString(remoteSource.name)
        writeInt(notebookUsn)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DuplicateRemoteNotebook> = Creator
    }

    object Creator : Parcelable.Creator<DuplicateRemoteNotebook> {
        /**
         * Reads fields back in exactly the write order. guid and notebookGuid must be non-null or
         * !! throws NullPointerException. The three nullable strings pass through as written, null
         * included.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            DuplicateRemoteNotebook(
                readString()!!,
                readInt(),
                readString(),
                readString(),
                readString(),
                readString()!!,
                readSerializable() as NotebookRestrictions,
                NotebookKind.valueOf(readString()!!),
                readInt()
            )
        }

        override fun newArray(size: Int): Array<DuplicateRemoteNotebook?> = arrayOfNulls(size)
    }
}
