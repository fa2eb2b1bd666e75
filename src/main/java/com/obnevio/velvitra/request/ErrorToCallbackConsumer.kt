/*
 * Sends each received error, converted by VelviTraRequestException.getThrowable, to the callback's
 * onError; a null callback silently drops it.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

class ErrorToCallbackConsumer<T>(private val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val e: Throwable? = t as Throwable?
        callback?.onError(VelviTraRequestException.getThrowable(e))
    }
}
