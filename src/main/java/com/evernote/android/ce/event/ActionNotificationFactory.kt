/*
 * Contract for showing a request's notification for a given duration and delivering its outcome as
 * one ActionSubmitResult.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import io.reactivex.Single

interface ActionNotificationFactory {
    fun showNotification(
        request: ActionNotificationRequest,
        duration: Long
    ): Single<ActionSubmitResult>
}
