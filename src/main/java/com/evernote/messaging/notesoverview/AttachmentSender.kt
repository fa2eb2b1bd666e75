package com.evernote.messaging.notesoverview

/**
 * A user that has shared files with the current user.
 */
data class AttachmentSender(
        val userId: Int,
        val photoUrl: String?,
        val contactName: String?,
        private val lastSendDate: Long
)
