/*
 * Completion action that calls onCancel on the optional FailureCallback when run; when the
 * callback is null, running it has no effect.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import io.reactivex.functions.Action as a_2

internal class CallbackRunnable(private val callback: FailureCallback?) : a_2 {
    override fun run() = callback?.onCancel() ?: Unit
}
