/*
 * Turns any error from the page fetch, including a timeout, into the callback's onFinished.
 */
package com.evernote.clipper

import io.reactivex.functions.Consumer

internal class FetchErrorHandler(private val callback: ClipboardClipper.ClipperCallback) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        callback.onFinished()
    }
}
