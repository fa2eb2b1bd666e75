package com.evernote.messaging

/**
 * Single-method callback that receives the broker activity when a contact is claimed.
 */
interface ClaimContactCallback {
    fun claimContact(activity: ClaimContactUriBrokerActivity)
}
