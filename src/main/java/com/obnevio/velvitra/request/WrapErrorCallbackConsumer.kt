/*
 * Wraps the raw Throwable in an ApiException with fixed code 1000, without using handleError, and
 * passes it to the callback if one is set.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class WrapErrorCallbackConsumer constructor(private val callback: FailureCallback?) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        callback?.onError(ErrorHandler.ApiException(t!!, 1000))
    }
}
