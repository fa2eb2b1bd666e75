/*
 * Adapts a Kotlin function to Android's ValueCallback<String>, forwarding each received value
 * unchanged.
 */
package com.obnevio.clipper

import android.webkit.ValueCallback

internal class ValueCallbackAdapter constructor(
    private val callback: Function1<String, Unit>
) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        callback.invoke(value)
    }
}
