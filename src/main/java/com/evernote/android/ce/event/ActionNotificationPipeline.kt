/*
 * Shows action notifications one at a time and publishes each outcome as a response keyed by the
 * request's correlation id. showRequest shows a request at once when nothing is current, or queues
 * it otherwise. A new request drops queued requests of its type and, if the visible one has the
 * same type, cancels it. When a shown request ends, the main-thread success callback clears the
 * current item and starts the next queued request.
 */
package com.evernote.android.ce.event

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import com.evernote.android.ce.binding.ActionSubmitResult
import com.jakewharton.rxrelay2.Relay
import com.jakewharton.rxrelay2.PublishRelay
import java.util.concurrent.TimeUnit
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer as f_2

class ActionNotificationPipeline(
    private val factory: ActionNotificationFactory
) {

    private val responseRelay = PublishRelay.create<ActionNotificationResponse>()

    private val pendingRequests = mutableListOf<ActionNotificationRequest>()

    @MainThread
    fun showRequest(request: ActionNotificationRequest) {
        // Keeps only the newest request of each type waiting.
        pendingRequests.removeAll {
            it.type == request.type
        }

        val currentItem = this.currentItem
        if (currentItem == null) {
            showSnackbar(request)
        } else {
            pendingRequests.add(request)
            if (currentItem.request.type == request.type) {
                currentItem.cancelTrigger.accept(true)
            }
        }
    }

    @SuppressLint("CheckResult")
    @MainThread
    private fun showSnackbar(request: ActionNotificationRequest) {
        // A timeout of zero or less, such as the default -1 seconds that becomes -1 ms, falls back
        // to 5000 ms.
        val timeoutInMs = if (request.timeoutInMs > 0) {
            request.timeoutInMs
        } else {
            5_000L
        }
        val cancelTrigger = PublishRelay.create<Boolean>()

        this.currentItem = Item(
            request = request,
            cancelTrigger = cancelTrigger
        )

        // Emitting true on cancelTrigger ends the Single early. That, a timeout or any error all
        // become CANCELLED, so each shown request still produces one response.
        factory.showNotification(request, timeoutInMs)
            .timeout(timeoutInMs, TimeUnit.MILLISECONDS)
            .takeUntil(cancelTrigger.toFlowable(BackpressureStrategy.LATEST))
            .onErrorReturnItem(ActionSubmitResult.CANCELLED)
            .map {
                ActionNotificationResponse(
                    correlationId = request.correlationId,
                    result = it
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(object : f_2<ActionNotificationResponse> {
                override fun accept(t: ActionNotificationResponse) {
                    // Cleared before the next request starts, so that showRequest queues only
                    // while a request is actually being shown.
                    this@ActionNotificationPipeline.currentItem = null

                    pendingRequests.removeFirstOrNull()?.let {
                        showSnackbar(it)
                    }
                }

            })
            .subscribe(responseRelay)
    }

    fun observeResponses(): Observable<ActionNotificationResponse> {
        return responseRelay
    }

    // TODO: this isn't thread safe
    private var currentItem: Item? = null

    private class Item(
        val request: ActionNotificationRequest,
        val cancelTrigger: Relay<Boolean>
    )

    companion object
}
