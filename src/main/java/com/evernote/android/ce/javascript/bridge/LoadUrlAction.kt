/*
 * Loads the chosen source into the WebView, then calls the editor loader with the same WebView and
 * query.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Action

internal class LoadUrlAction(private val owner: WebViewUrlMapper, private val webViewUrl: WebViewSource) : Action {
    override fun run() {
        with(webViewUrl) {
            when (this) {
                is WebViewSource.WebViewFromLocal -> {
                    // Local sources get the builder's query appended, such as url followed by
                    // ?promo=true.
                    owner.adapter.webView.loadUrl(url + owner.adapter.editorUrlBuilder.buildQuery())
                }
                is WebViewSource.WebViewFromServer -> {
                    // Server HTML is loaded with url as its base, so relative links resolve
                    // against it.
                    owner.adapter.webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
                }
            }
        }

        with (owner.adapter) {
            editor.loadEditor(editor.currentEditor, webView, editorUrlBuilder.buildQuery())
        }
    }
}
