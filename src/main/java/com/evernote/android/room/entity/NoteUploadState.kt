/*
 * A Room row keyed by note guid that records whether the note was edited while its upload was in
 * progress, and that can also be passed through a Parcel. writeToParcel writes the guid and then
 * the flag, and createFromParcel reads them back in that same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_upload_state")
data class NoteUploadState(
    @PrimaryKey
    @ColumnInfo(name = "note_guid")
    private val noteGuid: String,

    @ColumnInfo(name = "edited_during_upload")
    private val isEditedDuringUpload: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<com.evernote.android.room.entity.NoteUploadState> {
        override fun createFromParcel(parcel: Parcel): com.evernote.android.room.entity.NoteUploadState {
            return com.evernote.android.room.entity.NoteUploadState(
                noteGuid = parcel.readString()!!,
                isEditedDuringUpload = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<com.evernote.android.room.entity.NoteUploadState?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(noteGuid)
            // The flag travels as an int, and the reader treats any nonzero value as true.
            writeInt(if (isEditedDuringUpload) 1 else 0)
        }
    }
}
