/*
 * Ties each stickerId category to an optional tag guid and notebook guid plus three flags, stored
 * as a Room row in smart_tags_table and parceled for passing between components. The parcel holds
 * the category name, the two nullable guids, then the three flags as ints, and createFromParcel
 * reads them back in exactly that order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.types.SmartTagConverters
import app.model.ItemCategory

/**
 * Keying on sticker_id alone allows one row per ItemCategory value, so each category maps to at
 * most one tag and one notebook.
 */
@Entity(tableName = "smart_tags_table", primaryKeys = ["sticker_id"])
@TypeConverters(SmartTagConverters::class)
data class SmartTag(
        @ColumnInfo(name = "sticker_id") val stickerId: ItemCategory,
        @ColumnInfo(name = "tag_guid") val tagGuid: String?,
        @ColumnInfo(name = "notebook_guid") val notebookGuid: String?,
        @ColumnInfo(name = "tag_linked") val isLinkedTag: Boolean,
        @ColumnInfo(name = "notebook_linked") val isLinkedNotebook: Boolean,
        @ColumnInfo(name = "notebook_business") val isBusinessNotebook: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The category is stored by enum name, and an unknown name makes ItemCategory.valueOf
        // throw when the parcel is read.
        parcel.writeString(stickerId.name)
        parcel.writeString(tagGuid)
        parcel.writeString(notebookGuid)
        // Each flag is written as 1 or 0 and read back as true for any nonzero int, for example
        // false then 0 then false.
        parcel.writeInt(if (isLinkedTag) 1 else 0)
        parcel.writeInt(if (isLinkedNotebook) 1 else 0)
        parcel.writeInt(if (isBusinessNotebook) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartTag> {
            override fun createFromParcel(parcel: Parcel) =
                    SmartTag(
                            ItemCategory.valueOf(parcel.readString()!!),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0
                    )

            override fun newArray(size: Int) = arrayOfNulls<SmartTag>(size)
        }
    }
}
