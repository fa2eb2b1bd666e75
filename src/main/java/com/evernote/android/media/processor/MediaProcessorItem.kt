/*
 * Holds one media item's identity and processing decision. Items sort by id, serialize to JSON
 * through a shared Gson instance for persistence, and count as invalid only when equal to the
 * INVALID sentinel.
 */
package com.evernote.android.media.processor

data class MediaProcessorItem(
    val id: Int,
    val name: String,
    val hash: String,
    val title: String?,
    val isScreenshot: Boolean,
    val decision: MediaProcessorDecision = MediaProcessorDecision.ACTIVE
) : Comparable<MediaProcessorItem> {

    /**
     * Data class equality compares every field, so an item with id -1 but a different name is
     * still valid.
     */
    val isValid: Boolean
        get() = this != INVALID

    fun toPersistableString(): String {
        return GsonHolder.gson.toJson(this)!!
    }

    override fun compareTo(other: MediaProcessorItem): Int {
        return id.compareTo(other.id)
    }

    companion object {
        @JvmField
        internal val INVALID = MediaProcessorItem(
            -1,
            "",
            "",
            null,
            false
        )
    }
}
