/*
 * Holds one note share as a Room row in shared_notes and carries it between Android components as
 * a Parcelable. Writing and reading the parcel must use the same field order: guid, sharer id,
 * recipient id, then privilege.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import converter.ConverterTypes
import app.auth.NotePrivilege

/**
 * The composite key allows one row per note and recipient pair, and the extra index serves queries
 * that filter by recipient_identity alone.
 */
@Entity(tableName = "shared_notes", indices = [Index(name = "index_shared_notes_recipient_identity_id", value = ["recipient_identity"])], primaryKeys = ["note_guid", "recipient_identity"])
@TypeConverters(ConverterTypes::class)
data class SharedNote(
        @ColumnInfo(name = "note_guid") val noteGuid: String,
        @ColumnInfo(name = "user_id") val sharerUserId: Int,
        @ColumnInfo(name = "recipient_identity") val recipientIdentityId: Int,
        val privilege: NotePrivilege
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteGuid)
        parcel.writeInt(sharerUserId)
        parcel.writeInt(recipientIdentityId)
        // The privilege is written as its enum constant name, so NotePrivilege.valueOf in
        // createFromParcel throws if that name no longer matches a constant.
        parcel.writeString(privilege.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SharedNote> {
            override fun createFromParcel(parcel: Parcel) =
                    SharedNote(
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readInt(),
                            NotePrivilege.valueOf(parcel.readString()!!)
                    )

            override fun newArray(size: Int) = arrayOfNulls<SharedNote?>(size)
        }
    }
}
