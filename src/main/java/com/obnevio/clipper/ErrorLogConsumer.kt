/*
 * Shared Throwable consumer that only logs the error at ERROR level through Logger2.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger2

internal class ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(th: Throwable?) {
        Logger2.log(Log.ERROR, null, th!!, null)
    }

    companion object {
        @JvmField
        val instance: ErrorLogConsumer = ErrorLogConsumer()
    }
}
