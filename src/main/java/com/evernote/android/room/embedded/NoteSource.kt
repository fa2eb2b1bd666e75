/*
 * Records where a note came from (source name, source Uri and source application) as Room columns
 * and as a Parcelable. writeToParcel and NoteSourceCreator handle the three fields in the same
 * order.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters

import com.evernote.payment.CommonTypeConverters

/**
 * Room looks in CommonTypeConverters for a way to store the Uri column.
 */
@TypeConverters(CommonTypeConverters::class)
data class NoteSource(
        @ColumnInfo(name = "source")
        val name: String?,
        @ColumnInfo(name = "source_url")
        val sourceUrl: Uri?,
        @ColumnInfo(name = "source_app")
        val sourceApplication: String?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // The Uri is written as a Parcelable together with its class name. For that reason
        // readParcelable needs a class loader, which is taken from the NoteSource class.
        dest.writeParcelable(sourceUrl, flags)
        dest.writeString(sourceApplication)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteSource> = NoteSourceCreator()
    }

    class NoteSourceCreator : Parcelable.Creator<NoteSource> {
        override fun createFromParcel(parcel: Parcel) = NoteSource(
                name = parcel.readString(),
                sourceUrl = parcel.readParcelable(NoteSource::class.java.classLoader),
                sourceApplication = parcel.readString())

        override fun newArray(size: Int): Array<NoteSource?> = arrayOfNulls(size)
    }
}
