/*
 * When the page fetch emits, logs the three shared fields at level 4, then reports completion
 * through the callback.
 */
package com.evernote.clipper

import io.reactivex.functions.Consumer
import logging.Logger2 as Logger
internal class FetchSuccessHandler(private val callback: ClipboardClipper.ClipperCallback) : Consumer<Unit> {

    override fun accept(ignored: Unit) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "mWebUrl = " + ClipboardClipper.webUrl + ", mWebTitle = " + ClipboardClipper.webTitle + ", mWebIconUrl = " + ClipboardClipper.webIconUrl)
        }
        callback.onFinished()
    }
}
