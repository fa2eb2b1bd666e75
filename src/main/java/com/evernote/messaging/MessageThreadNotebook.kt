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
)
