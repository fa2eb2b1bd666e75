package app.callback

import com.obnevio.retrofit.error.ErrorHandler

/**
 * Callback contract: onEvent takes any number of values, onError a nullable API exception.
 */
interface ApiCallback {
    fun onEvent(vararg event: Any?)

    fun onError(error: ErrorHandler.ApiException?)
}
