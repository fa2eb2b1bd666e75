/*
 * Pairs a smart tag with a mutable deleted flag and parcels both. The Creator reads the fields
 * back in the same order they are written.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Wrapper class for [PageCamSmartTag] used to indicate whether tag should be deleted or not
 */
@SuppressLint("ParcelCreator")
data class PageCamSmartTagDeletable(val tag: PageCamSmartTag, var deleted: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the tag's ordinal followed by 1 or 0; createFromParcel must read in exactly this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        tag.writeToParcel(parcel, 0)
        parcel.writeInt(if(deleted) 1 else 0)
    }

    class DeletableCreator : Parcelable.Creator<PageCamSmartTagDeletable> {
        override fun createFromParcel(parcel: Parcel): PageCamSmartTagDeletable {
            val tag = PageCamSmartTag.CREATOR.createFromParcel(parcel)
            // Any nonzero int decodes as deleted, not just 1.
            val deleted = parcel.readInt() != 0
            return PageCamSmartTagDeletable(tag, deleted)
        }

        override fun newArray(size: Int): Array<PageCamSmartTagDeletable?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageCamSmartTagDeletable> = DeletableCreator()
    }
}
