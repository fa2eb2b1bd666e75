/*
 * Turns a list of attachment senders into a filter state that keeps every sender and never asks
 * for the view-all button.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender
import io.reactivex.functions.Function
import app.filter.SharedWithMeFilterState

internal object ListToStateMapper : Function<List<AttachmentSender>, SharedWithMeFilterState> {

    override fun apply(users: List<AttachmentSender>): SharedWithMeFilterState = SharedWithMeFilterState(users, false)
}
