package app.callback

import com.obnevio.retrofit.error.ErrorHandler

/**
 * Callback contract reporting either a cancellation or a non-null API exception.
 */
interface FailureCallback {
    fun onCancel()

    fun onError(error: ErrorHandler.ApiException)
}
