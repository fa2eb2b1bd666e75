package com.evernote.messaging


/**
 * A notebook in a message thread; with its owner's name and whether it is a business notebook.
 */
data class MessageThreadNotebook(
        val guid: String,
        val title: String,
        val noteStoreUrl: String?,
        val webPrefixUrl: String?,
        val shardId: String?,
        val ownerUserId: Int,
        val ownerName: String?,
        val isBusiness: Boolean
) {
    /** Shown under the title: who shared the notebook. */
    var subtitle: String? = ownerName

    /** Longer text for the notebook's row; none unless the screen sets one. */
    var description: String? = null
}
