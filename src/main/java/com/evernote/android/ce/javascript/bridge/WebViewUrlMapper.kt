/*
 * Defers loading a source until subscription by wrapping LoadUrlAction in a Completable, so thrown
 * exceptions become errors.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.Completable
import io.reactivex.functions.Function

internal class WebViewUrlMapper(val adapter: CeJsBridgeAdapter) : Function<WebViewSource, Completable> {
    override fun apply(webViewUrl: WebViewSource): Completable = Completable.fromAction(LoadUrlAction(this, webViewUrl))
}
