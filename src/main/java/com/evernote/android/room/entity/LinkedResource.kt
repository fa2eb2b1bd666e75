/*
 * Describes a resource row of the linked_resources table, keyed by linked notebook and resource
 * guid, and flattens it into a Parcel and back. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order. Nullable numbers and the embedded location are
 * preceded by a 1/0 presence int, booleans become 1/0 ints, and the enum is sent by its name.
 * Android rebuilds instances through CREATOR.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters

import com.evernote.android.room.embedded.Geolocation
import com.evernote.payment.CommonTypeConverters

import com.evernote.android.room.types.UriConverters

import java.io.File

import app.model3.ResourceKind

@Entity(tableName = "linked_resources",
        primaryKeys = ["linked_notebook_guid", "guid"],
        indices = [Index("note_guid")])
@TypeConverters(UriConverters::class, UriConverters::class, CommonTypeConverters::class)
data class LinkedResource(
        private val guid: String,
        @ColumnInfo(name = "note_guid") private val noteGuid: String,
        @ColumnInfo(name = "resource_file") private val resourceFile: File?,
        private val mime: String,
        private val width: Int?,
        private val height: Int?,
        private val usn: Int?,
        private val hash: String,
        @ColumnInfo(name = "cached") private val isCached: Boolean,
        private val length: Int,
        @ColumnInfo(name = "dirty") private val isDirty: Boolean,
        @ColumnInfo(name = "has_recognition") private val recognitionType: ResourceKind,
        @ColumnInfo(name = "source_url") private val sourceUrl: Uri?,
        private val timestamp: Long?,
        @Embedded private val location: Geolocation?,
        @ColumnInfo(name = "camera_make") private val cameraMake: String?,
        @ColumnInfo(name = "camera_model") private val cameraModel: String?,
        private val filename: String?,
        @ColumnInfo(name = "attachment") private val isAttachment: Boolean,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String,
        @ColumnInfo(name = "reco_cached") private val isRecognitionCached: Boolean,
        @ColumnInfo(name = "ink_signature") private val inkSignature: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.guid)
        dest.writeString(this.noteGuid)
        // The File goes through Java serialization. A null file is written as null, and the cast
        // to File? accepts that null on read.
        dest.writeSerializable(this.resourceFile)
        dest.writeString(this.mime)
        // For a width of 640 this writes the ints 1 and then 640, while null writes only 0. The
        // constructor reads the flag first and reads the value only when the flag is non-zero.
        if (this.width != null) {
            dest.writeInt(1)
            dest.writeInt(this.width)
        } else {
            dest.writeInt(0)
        }
        if (this.height != null) {
            dest.writeInt(1)
            dest.writeInt(this.height)
        } else {
            dest.writeInt(0)
        }
        if (this.usn != null) {
            dest.writeInt(1)
            dest.writeInt(this.usn)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(this.hash)
        dest.writeInt(if (this.isCached) 1 else 0)
        dest.writeInt(this.length)
        dest.writeInt(if (this.isDirty) 1 else 0)
        // Stored by constant name and restored with ResourceKind.valueOf. That call throws
        // IllegalArgumentException for a name that is not a current constant, so renaming a
        // constant breaks parcels written under the old name.
        dest.writeString(this.recognitionType.name)
        // Written with writeParcelable and read back with this class's class loader.
        dest.writeParcelable(this.sourceUrl, flags)
        if (this.timestamp != null) {
            dest.writeInt(1)
            dest.writeLong(this.timestamp)
        } else {
            dest.writeInt(0)
        }
        // The flag guards the embedded Geolocation. Its own writeToParcel output must be read by
        // Geolocation.CREATOR.createFromParcel at the same position in the constructor.
        if (this.location != null) {
            dest.writeInt(1)
            this.location.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // These strings may be null. writeString records the null, and the constructor reads them
        // without !!, so the null is kept.
        dest.writeString(this.cameraMake)
        dest.writeString(this.cameraModel)
        dest.writeString(this.filename)
        dest.writeInt(if (this.isAttachment) 1 else 0)
        dest.writeString(this.linkedNotebookGuid)
        dest.writeInt(if (this.isRecognitionCached) 1 else 0)
        dest.writeString(this.inkSignature)
    }

    companion object CREATOR : Parcelable.Creator<LinkedResource> {
        override fun createFromParcel(parcel: Parcel): LinkedResource {
            return LinkedResource(parcel)
        }

        override fun newArray(size: Int): Array<LinkedResource?> {
            return arrayOfNulls(size)
        }
    }

    // Reads in exactly the order that writeToParcel writes. Each !! read matches a non-null field
    // that writeToParcel never writes as null, so it holds for parcels produced by this class.
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readSerializable() as File?,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            ResourceKind.valueOf(parcel.readString()!!),
            parcel.readParcelable(LinkedResource::class.java.classLoader),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) Geolocation.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString())
}
