package com.obnevio.velvitra.request

import app.callback.FailureCallback
import io.reactivex.functions.Consumer

internal class ThrowableIgnoreConsumer(private val callback: FailureCallback?) : Consumer<Throwable> {
    /**
     * Errors are swallowed here; the callback is never invoked.
     */
    override fun accept(throwable: Throwable) {
        return
    }
}
