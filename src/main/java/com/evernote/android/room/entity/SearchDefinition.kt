/*
 * Defines a row of "search_definitions" whose integer _id is generated by the database. The class
 * is Parcelable, with writeToParcel and createFromParcel sharing one field order. Nullable strings
 * rely on writeString and readString carrying null, and the type enum travels by its constant
 * name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.tortavex.StyleableAttrs
import search.SearchDefinitionType

@Entity(tableName = "search_definitions")
@TypeConverters(StyleableAttrs::class)
data class SearchDefinition(
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    val id: Int,

    val grammar: String,

    val words: String?,

    val type: SearchDefinitionType,

    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String?,

    val usn: Int,

    @ColumnInfo(name = "is_business")
    val isBusiness: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The reader forces grammar and the type name non-null with !!. Only words and
     * linkedNotebookGuid may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(grammar)
        parcel.writeString(words)
        // Read back with SearchDefinitionType.valueOf, which throws if the stored name matches no
        // constant.
        parcel.writeString(type.name)
        parcel.writeString(linkedNotebookGuid)
        parcel.writeInt(usn)
        // Written as 1 or 0; the reader maps any nonzero value to true.
        parcel.writeInt(if (isBusiness) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SearchDefinition> {
        override fun createFromParcel(parcel: Parcel): SearchDefinition {
            return SearchDefinition(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                SearchDefinitionType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SearchDefinition?> {
            return arrayOfNulls(size)
        }
    }
}
