/*
 * Forwards both errors and cancels to the consumer's callback as onCancel; nothing happens while
 * that callback is null.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler

class CallbackForwarder internal constructor(private val consumer: UpdateWithCallbackConsumer<*>) : FailureCallback {
    override fun onError(e: ErrorHandler.ApiException) {
        consumer.callback?.onCancel()
    }

    override fun onCancel() {
        consumer.callback?.onCancel()
    }

}
