/*
 * Keeps all navigation inside the activity's WebView.
 */
package com.obnevio.supernote.activity

import android.webkit.WebView
import android.webkit.WebViewClient

internal class SuperNoteWebViewClient(private val activity: SuperNoteWebActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {

    }

    /**
     * Always returns true, so the WebView never handles a link by itself. A URL starting with
     * "http" (this includes https) is reloaded in place, and any other scheme is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let {
            if (it.startsWith("http")) {
                activity.webView.loadUrl(it)
            }
        }
        return true
    }
}
