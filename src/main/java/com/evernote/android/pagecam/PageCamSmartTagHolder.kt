/*
 * Parcelable list of smart tags with their deleted flags. It is written as a count followed by
 * each entry, read back the same way, and built from plain tags with every flag false.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable holder for a list of [PageCamSmartTagDeletable]
 * */
@SuppressLint("ParcelCreator")
data class PageCamSmartTagHolder(private val tags: List<PageCamSmartTagDeletable>) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The size prefix tells createFromParcel how many entries to read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(tags.size)
            tags.forEach { it.writeToParcel(this, 0) }
        }
    }

    fun getTags(): List<PageCamSmartTag> {
        return tags.map { it.tag }
    }

    fun isTagDeleted(tag: PageCamSmartTag) : Boolean {
        // Only the first entry for a tag counts when there are duplicates, and a tag that is
        // absent reports false.
        return tags.firstOrNull { it.tag == tag }?.deleted ?: false
    }

    /**
     * For HOME (not deleted) and WORK (deleted), the loop builds "HOME,false,WORK,true," and
     * setLength drops the final comma. The empty check comes first because an empty list would
     * make setLength(-1) throw.
     */
    override fun toString(): String {
        if(tags.isEmpty()) return ""
        val sb = StringBuilder()
        tags.forEach { sb.append(it.tag).append(',').append(it.deleted).append(',') }
        sb.setLength(sb.length - 1)
        return sb.toString()
    }


    class HolderCreator : Parcelable.Creator<PageCamSmartTagHolder> {
        override fun createFromParcel(parcel: Parcel): PageCamSmartTagHolder {
            // The count read first fixes how many entries follow; it also sizes the list up front.
            val size = parcel.readInt()
            val tags = ArrayList<PageCamSmartTagDeletable>(size)
            for (i in 0 until size) {
                tags.add(PageCamSmartTagDeletable.CREATOR.createFromParcel(parcel))
            }
            return PageCamSmartTagHolder(tags)
        }

        override fun newArray(size: Int): Array<PageCamSmartTagHolder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageCamSmartTagHolder> = HolderCreator()

        /** Creates [PageCamSmartTagHolder] from a list of [PageCamSmartTag], all elements with default deleted property (false)
         * @param tags List of [PageCamSmartTag] items
         * @return a new instance of [PageCamSmartTagHolder] class
         */
        @JvmStatic
        fun fromTags(tags: List<PageCamSmartTag>): PageCamSmartTagHolder {
            val newTagList = tags.map { PageCamSmartTagDeletable(it, false) }
            return PageCamSmartTagHolder(newTagList)
        }
    }
}
