package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import tn.a0_2

interface ActionNotificationFactory {
    /**
     * duration is the timeout in milliseconds that the pipeline also applies to the returned
     * result.
     */
    fun showNotification(
        request: ActionNotificationRequest,
        duration: Long
    ): a0_2<ActionSubmitResult>
}
