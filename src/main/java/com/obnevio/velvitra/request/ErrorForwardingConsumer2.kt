/*
 * Passes each stream error to the callback's onError after VelviTraRequestException.getThrowable
 * converts it; with a null callback the error is dropped.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

/**
 * 异常消费者
 */
class ErrorForwardingConsumer2<T>(private val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val e: Throwable? = t as Throwable?
        callback?.onError(VelviTraRequestException.getThrowable(e))
    }
}
