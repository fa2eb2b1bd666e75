/*
 * Room entity for one row of the notebooks table, also Parcelable so instances can be copied
 * through a Parcel. writeToParcel and createFromParcel form a matched pair. Fields go out and come
 * back in one fixed order, booleans become ints of 1 or 0, and each nullable number is preceded by
 * an int flag saying whether a value follows. Adding or reordering a field means changing both
 * methods in step.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.payment.CommonTypeConverters
import converter.ConverterTypes

/**
 * Room consults these converter classes for fields whose types it cannot store directly.
 */
@TypeConverters(
    ConverterTypes::class,
    CommonTypeConverters::class
)
@Entity(
    tableName = "notebooks",
    indices = [
        Index(
            value = [
                "name_string_group",
                "name_num_val",
                "name",
                "name"
            ],
            name = "index_notebooks_name"
        )
    ]
)
/**
 * Properties without ColumnInfo, such as name and usn, take their column names from the property
 * names.
 */
data class Notebook(
    @PrimaryKey
    public val guid: String,

    public val name: String?,
    public val usn: Int,

    @ColumnInfo(name = "dirty")
    public val isDirty: Boolean,

    @ColumnInfo(name = "stack")
    public val stackName: String?,

    @ColumnInfo(name = "offline")
    public val isOffline: Boolean,

    @ColumnInfo(name = "published")
    public val isPublished: Boolean,

    @ColumnInfo(name = "published_uri")
    public val publishedUri: Uri?,

    @ColumnInfo(name = "published_description")
    public val publishedDescription: String?,

    @ColumnInfo(name = "shared_notebook_ids")
    public val sharedNotebookIds: String?,

    @ColumnInfo(name = "note_count")
    public val noteCount: Int,

    @ColumnInfo(name = "nb_order")
    public val order: Int,

    @ColumnInfo(name = "deleted")
    public val isDeleted: Boolean,

    @ColumnInfo(name = "size")
    public val size: Int,

    @ColumnInfo(name = "downloaded")
    public val isDownloaded: Boolean,

    @ColumnInfo(name = "name_string_group")
    public val nameStringGroup: String?,

    @ColumnInfo(name = "name_num_val")
    public val nameNumVal: Int?,

    @ColumnInfo(name = "stack_string_group")
    public val stackStringGroup: String?,

    @ColumnInfo(name = "stack_num_val")
    public val stackNumVal: Int?,

    @ColumnInfo(name = "service_created")
    public val serviceCreatedTimestamp: Long?,

    @ColumnInfo(name = "service_updated")
    public val serviceUpdatedTimestamp: Long?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Notebook> {
        /**
         * Reads must mirror writeToParcel exactly, because a Parcel holds no field names and one
         * read out of order shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): Notebook = Notebook(
            guid = parcel.readString()!!,
            name = parcel.readString(),
            usn = parcel.readInt(),
            isDirty = parcel.readInt() != 0,
            stackName = parcel.readString(),
            isOffline = parcel.readInt() != 0,
            isPublished = parcel.readInt() != 0,
            publishedUri = parcel.readParcelable(Notebook::class.java.classLoader),
            publishedDescription = parcel.readString(),
            sharedNotebookIds = parcel.readString(),
            noteCount = parcel.readInt(),
            order = parcel.readInt(),
            isDeleted = parcel.readInt() != 0,
            size = parcel.readInt(),
            isDownloaded = parcel.readInt() != 0,
            nameStringGroup = parcel.readString(),
            nameNumVal = if (parcel.readInt() != 0) {
                // Only reached when the flag was nonzero. A nameNumVal of 7 was written as 1 then
                // 7, while null was written as a lone 0, so the next read is stackStringGroup.
                parcel.readInt()
            } else {
                null
            },
            stackStringGroup = parcel.readString(),
            stackNumVal = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            },
            serviceCreatedTimestamp = if (parcel.readInt() != 0) {
                // Timestamps use the same flag scheme, but their value is read as a long.
                parcel.readLong()
            } else {
                null
            },
            serviceUpdatedTimestamp = if (parcel.readInt() != 0) {
                parcel.readLong()
            } else {
                null
            }
        )

        override fun newArray(size: Int): Array<Notebook?> = arrayOfNulls(size)
    }

    // Zero marks that the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // guid is a non-null String, which the reader's non-null assertion on the first
            // readString relies on.
            writeString(guid)
            writeString(name)
            writeInt(usn)
            writeInt(if (isDirty) 1 else 0)
            writeString(stackName)
            writeInt(if (isOffline) 1 else 0)
            writeInt(if (isPublished) 1 else 0)
            // writeParcelable also records a null Uri, and readParcelable with the Notebook class
            // loader returns it as null.
            writeParcelable(publishedUri, flags)
            writeString(publishedDescription)
            writeString(sharedNotebookIds)
            writeInt(noteCount)
            writeInt(order)
            writeInt(if (isDeleted) 1 else 0)
            writeInt(size)
            writeInt(if (isDownloaded) 1 else 0)
            writeString(nameStringGroup)
            // Nullable ints can't be written directly, so a 1 or 0 presence flag goes first and
            // the value is written only when present.
            if (nameNumVal != null) {
                writeInt(1)
                writeInt(nameNumVal)
            } else {
                writeInt(0)
            }
            writeString(stackStringGroup)
            if (stackNumVal != null) {
                writeInt(1)
                writeInt(stackNumVal)
            } else {
                writeInt(0)
            }
            if (serviceCreatedTimestamp != null) {
                writeInt(1)
                writeLong(serviceCreatedTimestamp)
            } else {
                writeInt(0)
            }

            // The last field written, matching the last read in createFromParcel.
            if (serviceUpdatedTimestamp != null) {
                writeInt(1)
                writeLong(serviceUpdatedTimestamp)
            } else {
                writeInt(0)
            }
        }
    }
}
