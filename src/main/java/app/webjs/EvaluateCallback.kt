/*
 * Adapts WebView's ValueCallback to a (result, error) lambda, casting the result to String? and
 * never passing an error.
 */
package app.webjs

import android.webkit.ValueCallback

internal class EvaluateCallback<T>(
    private val callback: ((String?, Throwable?) -> Unit)?
) : ValueCallback<T> {

    override fun onReceiveValue(value: T) {
        callback?.invoke(value as String?, null)
    }
}
