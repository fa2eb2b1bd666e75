package com.evernote.android.ce.event

import android.view.View
import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shows the editor's [ActionNotificationRequest] as a material Snackbar on [view]: the message,
 * and the action button when the request has an action text. The result is SUBMITTED when the
 * action is tapped, CANCELLED when the snackbar goes away otherwise (the pipeline applies the
 * timeout).
 */
class SnackbarActionNotificationFactory(private val view: View) : ActionNotificationFactory {

    override fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult> =
        Single.create<ActionSubmitResult> { emitter ->
            val length = if (duration > 0 && duration <= Int.MAX_VALUE) duration.toInt() else Snackbar.LENGTH_INDEFINITE
            val snackbar = Snackbar.make(view, request.messageText, length)
            val actionText = request.actionText
            if (!actionText.isNullOrEmpty()) {
                snackbar.setAction(actionText) {
                    emitter.onSuccess(ActionSubmitResult.SUBMITTED)
                }
            }
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    if (event != DISMISS_EVENT_ACTION) {
                        emitter.onSuccess(ActionSubmitResult.CANCELLED)
                    }
                }
            })
            // A cancelled subscription (e.g. the pipeline's timeout) takes the snackbar away.
            emitter.setCancellable { snackbar.dismiss() }
            snackbar.show()
        }.subscribeOn(AndroidSchedulers.mainThread())
}
