/*
 * Stores a tag as a Room row keyed by its GUID, with an optional parent GUID. The tag passes
 * through a Parcel using the same field order in writeToParcel and TagCreator.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on name means that inserting a second tag with an existing name, even under a
 * different GUID, hits a constraint conflict.
 */
@Entity(
    tableName = "tags_table",
    indices = [Index(name = "index_tags_table_unique_name", value = ["name"], unique = true)]
)
data class Tag(
    @PrimaryKey
    val guid: String,
    @ColumnInfo(name = "parent_guid")
    val parentGuid: String?,
    val name: String,
    val usn: Int,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(guid)
            writeString(parentGuid)
            writeString(name)
            writeInt(usn)
            writeInt(if (isDirty) 1 else 0)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = TagCreator()
    }

    class TagCreator : Parcelable.Creator<Tag> {

        override fun createFromParcel(source: Parcel): Tag {
            // guid and name are read with !!, matching their non-null types, while parentGuid
            // alone may come back null.
            return Tag(
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                source.readInt(),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
    }
}
