/*
 * Defines one row of the "resources" table, keyed by guid and linked to a note through note_guid.
 * It also lets a Resource travel inside an Android Parcel. writeToParcel and createFromParcel form
 * a single wire format: both walk the fields in the same fixed order, so a change to one must be
 * mirrored in the other. Nullable Int, Long and embedded values are each written as a presence
 * flag plus the value. Booleans are written as 1 or 0, and the enum is written by its constant
 * name.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.model3.ResourceKind
import com.evernote.android.room.embedded.Geolocation
import com.evernote.payment.CommonTypeConverters
import com.evernote.android.room.types.UriConverters
import java.io.File

/**
 * The note_guid index lets lookups of all resources for one note use the index instead of scanning
 * every row.
 */
@Entity(
    tableName = "resources",
    indices = [Index(value = ["note_guid"], name = "index_resources_note_guid")]
)
@TypeConverters(UriConverters::class, UriConverters::class, CommonTypeConverters::class)
data class Resource(
    @PrimaryKey
    val guid: String,

    @ColumnInfo(name = "note_guid")
    val noteGuid: String,

    @ColumnInfo(name = "resource_file")
    val resourceFile: File?,

    val mime: String?,

    val width: Int?,

    val height: Int?,

    val usn: Int,

    val hash: String,

    @ColumnInfo(name = "cached")
    val isCached: Boolean,

    val length: Int,

    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,

    @ColumnInfo(name = "has_recognition")
    val recognitionType: ResourceKind,

    @ColumnInfo(name = "source_url")
    val sourceUrl: Uri?,

    val timestamp: Long?,

    @Embedded
    val location: Geolocation?,

    @ColumnInfo(name = "camera_make")
    val cameraMake: String?,

    @ColumnInfo(name = "camera_model")
    val cameraModel: String?,

    val filename: String?,

    @ColumnInfo(name = "attachment")
    val isAttachment: Boolean,

    @ColumnInfo(name = "reco_cached")
    val isRecognitionCached: Boolean,

    @ColumnInfo(name = "ink_signature")
    val inkSignature: String?

) : Parcelable {

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must equal the constructor argument order in createFromParcel. Adding,
     * removing or reordering a write without the matching read shifts every later value and
     * produces wrong fields or a crash.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(noteGuid)
        // The File goes through Java serialization and is cast back to File? on read, so a null
        // file survives the round trip.
        parcel.writeSerializable(resourceFile)
        parcel.writeString(mime)

        // Nullable values are preceded by a presence flag (1 = present, 0 = null).
        if (width != null) {
            // For example, a width of 640 writes 1 then 640, while a null width writes only 0. The
            // reader then sees 0 and returns null without consuming another int.
            parcel.writeInt(1)
            parcel.writeInt(width)
        } else {
            parcel.writeInt(0)
        }

        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(usn)
        parcel.writeString(hash)
        parcel.writeInt(if (isCached) 1 else 0)
        parcel.writeInt(length)
        parcel.writeInt(if (isDirty) 1 else 0)
        // Stored by constant name. On read, ResourceKind.valueOf throws IllegalArgumentException
        // if the name matches no constant.
        parcel.writeString(recognitionType.name)
        // writeParcelable accepts null, and readParcelable returns null in that case, so sourceUrl
        // needs no presence flag.
        parcel.writeParcelable(sourceUrl, flags)

        if (timestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        } else {
            parcel.writeInt(0)
        }

        if (location != null) {
            parcel.writeInt(1)
            // The nested location data is written inline right after its flag. Geolocation.CREATOR
            // must read exactly what this call writes, or every later field is misread.
            location.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(cameraMake)
        parcel.writeString(cameraModel)
        parcel.writeString(filename)
        parcel.writeInt(if (isAttachment) 1 else 0)
        parcel.writeInt(if (isRecognitionCached) 1 else 0)
        parcel.writeString(inkSignature)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<Resource> {
        /**
         * Each argument consumes the next value in write order. The !! on guid, noteGuid, hash and
         * the kind name throws NullPointerException if a null string was written there.
         */
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as File?,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                ResourceKind.valueOf(parcel.readString()!!),
                parcel.readParcelable(Resource::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Geolocation.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        /**
         * Parcel calls this to allocate typed arrays when unparceling Resource arrays.
         */
        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
