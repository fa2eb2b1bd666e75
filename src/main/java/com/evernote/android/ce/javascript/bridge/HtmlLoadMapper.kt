/*
 * Wraps each HTML string it maps in WebViewSource.WebViewFromServer alongside the URL fixed at
 * construction.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Function

internal class HtmlLoadMapper(
    private val url: String
) : Function<String, WebViewSource> {
    override fun apply(htmlFromServer: String): WebViewSource {
        return WebViewSource.WebViewFromServer(url, htmlFromServer)
    }
}
