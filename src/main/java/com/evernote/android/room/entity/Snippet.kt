/*
 * Defines the Room row for a note's snippet, keyed by the note GUID, and lets it travel through a
 * Parcel. writeToParcel and SnippetCreator.createFromParcel must visit the eight fields in the
 * same order with the same encodings, because a Parcel carries no field names.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
data class Snippet(
    @PrimaryKey
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,
    val usn: Int,
    @ColumnInfo(name = "mime_type") val mimeType: String?,
    @ColumnInfo(name = "res_count") val resourceCount: Int,
    @ColumnInfo(name = "has_multiple_mime_types") val hasMultipleMimeTypes: Boolean,
    @ColumnInfo(name = "snippet") val content: String?,
    @ColumnInfo(name = "res_guid") val resourceGuid: String?,
    @ColumnInfo(name = "bit_mask") val bitmask: Int?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(noteGuid)
            writeInt(usn)
            writeString(mimeType)
            writeInt(resourceCount)
            // The Boolean is stored as an int, and the creator treats any nonzero int as true.
            writeInt(if (hasMultipleMimeTypes) 1 else 0)
            writeString(content)
            writeString(resourceGuid)
            // The nullable bitmask gets a presence flag first. A bitmask of 5 writes 1 and then 5,
            // while null writes only 0. The creator reads the second int only after a nonzero
            // flag.
            writeInt(if (bitmask != null) 1 else 0)
            bitmask?.let(::writeInt)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = SnippetCreator()
    }

    class SnippetCreator : Parcelable.Creator<Snippet> {

        override fun createFromParcel(source: Parcel): Snippet {
            return source.run {
                // noteGuid is read with !!, so the call throws if the parcel holds a null in that
                // slot.
                Snippet(
                    readString()!!,
                    readInt(),
                    readString(),
                    readInt(),
                    readInt() != 0,
                    readString(),
                    readString(),
                    if (readInt() != 0) readInt() else null
                )
            }
        }

        override fun newArray(size: Int): Array<Snippet?> = arrayOfNulls(size)
    }
}
