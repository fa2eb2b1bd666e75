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
)
