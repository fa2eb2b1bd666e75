package com.evernote.messaging

import app.shadow.TrackerDelegate

/**
 * A notebook in a message thread; ownerName and isBusiness are kept here and not passed on to
 * TrackerDelegate.
 */
data class MessageThreadNotebook(
        override val guid: String,
        override val title: String,
        override val noteStoreUrl: String?,
        val webPrefixUrl: String?,
        override val shardId: String?,
        override val ownerUserId: Int,
        val ownerName: String?,
        val isBusiness: Boolean
) : TrackerDelegate(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
