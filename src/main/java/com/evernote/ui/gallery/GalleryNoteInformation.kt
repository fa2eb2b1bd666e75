/*
 * Parcelable pair of a note guid and a linked-notebook flag, so a list of notes can travel in an
 * intent extra.
 */
package com.evernote.ui.gallery

import android.os.Parcel
import android.os.Parcelable

/**
 * One note of a multi-note gallery ("EXTRA_MULTIPLE_NOTE_GUIDS"): its guid and whether it lives
 * in a linked notebook.
 */
class GalleryNoteInformation(
    @JvmField val mNoteGuid: String?,
    @JvmField val mIsLinked: Boolean
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them: the string first, then the flag as
     * an int, where 1 means true and 0 means false.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt() != 0)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mNoteGuid)
        dest.writeInt(if (mIsLinked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryNoteInformation> = object : Parcelable.Creator<GalleryNoteInformation> {
            override fun createFromParcel(source: Parcel): GalleryNoteInformation = GalleryNoteInformation(source)
            override fun newArray(size: Int): Array<GalleryNoteInformation?> = arrayOfNulls(size)
        }
    }
}
