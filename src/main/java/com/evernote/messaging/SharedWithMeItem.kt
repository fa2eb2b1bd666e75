package com.evernote.messaging

import attachments.AttachmentType
import app.auth.ContactType
import app.shadow.TrackerDelegate

/**
 * The supertype always receives null as shardId, whatever value this item holds. contactName is
 * mutable so it can be filled in after lookup.
 */
data class SharedWithMeItem(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    val webPrefixUrl: String?,
    override val shardId: String? = null,
    override val ownerUserId: Int,
    val messageThreadId: Long,
    var contactName: String?,
    val contactId: String?,
    val contactPhotoUrl: String?,
    val contactType: ContactType?,
    val sentAt: Long,
    val joined: Boolean,
    val type: AttachmentType
) : TrackerDelegate(guid, title, noteStoreUrl, webPrefixUrl, null, ownerUserId)
