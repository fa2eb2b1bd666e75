package com.evernote.messaging

import messages.AttachmentType
import app.auth.ContactType

/**
 * A note or notebook shared with the user in a chat. contactName is mutable so it can be filled in
 * after lookup.
 */
data class SharedWithMeItem(
    val guid: String,
    val title: String,
    val noteStoreUrl: String?,
    val webPrefixUrl: String?,
    val shardId: String? = null,
    val ownerUserId: Int,
    val messageThreadId: Long,
    var contactName: String?,
    val contactId: String?,
    val contactPhotoUrl: String?,
    val contactType: ContactType?,
    val sentAt: Long,
    val joined: Boolean,
    val type: AttachmentType
)
