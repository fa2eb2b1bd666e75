/*
 * Error consumer that first dismisses the progress dialog and then passes the handled ApiException
 * to the optional callback.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import app.obveto.ProgressDialogHelper
import io.reactivex.functions.Consumer as f_2

internal class TrackedErrorConsumer(private val callback: FailureCallback?) : f_2<Any> {
    override fun accept(o: Any) {
        val e = o as Throwable
        // Dismissal runs before the null check, so the dialog closes on every error even without a
        // callback.
        ProgressDialogHelper.dismissProgress()
        callback?.onError(ErrorHandler.handleError(e))
    }
}
