/*
 * Declares a single-method callback whose implementers are handed a ClaimContactActivity.
 */
package com.evernote.messaging

import com.evernote.ui.landing.ClaimContactActivity

interface ClaimContactCallback {
    fun claimContact(activity: ClaimContactActivity)
}
