package com.evernote.messaging


/**
 * A note in a message thread; with the message that carried it.
 */
data class MessageThreadNote(
    val guid: String,
    val title: String,
    val noteStoreUrl: String?,
    val webPrefixUrl: String?,
    val shardId: String?,
    val ownerUserId: Int,
    val messageId: Int
) {
    /** Shown under the title; none unless the screen sets one. */
    var subtitle: String? = null

    /** Longer text for the note's row; none unless the screen sets one. */
    var description: String? = null
}
