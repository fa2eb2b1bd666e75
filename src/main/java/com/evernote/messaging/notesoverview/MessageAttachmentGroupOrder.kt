/*
 * Holds a sort field and a direction, and moves them through a Parcel as two ints: the enum
 * ordinal, then 1 or 0 for descending. createFromParcel reads them back in that same order, so
 * writeToParcel and CREATOR must change together.
 */
package com.evernote.messaging.notesoverview

import android.os.Parcel
import android.os.Parcelable

/**
 * How the shared-with-me groups are ordered: by which field, and whether descending.
 */
data class MessageAttachmentGroupOrder(
        val sortField: MessageAttachmentGroup.SortField,
        val descending: Boolean
) : Parcelable {

    fun sortBy(): MessageAttachmentGroup.SortField = sortField

    fun isReverse(): Boolean = descending

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the ordinal is written, so reordering SortField's constants changes what an earlier
        // parcel decodes to, and a value out of range makes values()[...] throw.
        dest.writeInt(sortField.ordinal)
        dest.writeInt(if (descending) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** Newest shares first. */
        @JvmStatic
        fun defaultOrder(): MessageAttachmentGroupOrder =
                MessageAttachmentGroupOrder(MessageAttachmentGroup.SortField.DATE_SHARED, true)

        @JvmField
        val CREATOR: Parcelable.Creator<MessageAttachmentGroupOrder> = object : Parcelable.Creator<MessageAttachmentGroupOrder> {
            override fun createFromParcel(source: Parcel): MessageAttachmentGroupOrder =
                    MessageAttachmentGroupOrder(MessageAttachmentGroup.SortField.values()[source.readInt()], source.readInt() == 1)

            override fun newArray(size: Int): Array<MessageAttachmentGroupOrder?> = arrayOfNulls(size)
        }
    }
}
