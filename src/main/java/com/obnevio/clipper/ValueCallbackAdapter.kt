package com.obnevio.clipper

import android.webkit.ValueCallback

/**
 * Lets a Kotlin lambda receive WebView JavaScript evaluation results.
 */
internal class ValueCallbackAdapter constructor(
    private val callback: Function1<Any?, Unit>
) : ValueCallback<Any?> {

    override fun onReceiveValue(value: Any?) {
        callback.invoke(value)
    }
}
