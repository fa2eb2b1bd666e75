package com.evernote.messaging

import app.shadow.TrackerDelegate

/**
 * A note in a message thread; messageId is the only field not passed on to TrackerDelegate.
 */
data class MessageThreadNote(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    val webPrefixUrl: String?,
    override val shardId: String?,
    override val ownerUserId: Int,
    val messageId: Int
) : TrackerDelegate(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
