/*
 * Records one shortcut entry as an auto-numbered Room row in shortcuts_log and passes it between
 * components as a Parcelable. Fields are written and read in the same order: id, type name,
 * identifier, linked notebook guid, then the modification flag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.ItemType
import imaging.BitmapCompressor

@Entity(tableName = "shortcuts_log")
@TypeConverters(BitmapCompressor::class)
data class ShortcutLog(
        @PrimaryKey(autoGenerate = true) val id: Int,
        @ColumnInfo(name = "shortcut_type") val type: ItemType,
        val identifier: String?,
        @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String?,
        @ColumnInfo(name = "caused_local_modification") val didCauseLocalModification: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // Only the enum name is parceled, so ItemType.valueOf throws on read if the name is
        // unknown.
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(linkedNotebookGuid)
        // The Boolean is written as an int, true as 1 and false as 0, and createFromParcel turns
        // any nonzero value back into true.
        parcel.writeInt(if (didCauseLocalModification) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShortcutLog> {
            override fun createFromParcel(parcel: Parcel) =
                    ShortcutLog(
                            parcel.readInt(),
                            ItemType.valueOf(parcel.readString()!!),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt() != 0
                    )

            override fun newArray(size: Int) = arrayOfNulls<ShortcutLog>(size)
        }
    }
}
