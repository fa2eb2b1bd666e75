/*
 * Single-method listener that is handed a CeWebView through onWebViewReady.
 */
package com.evernote.note.composer.richtext.script

import com.evernote.android.ce.webview.CeWebView

interface CeWebViewCallback {
    fun onWebViewReady(webView: CeWebView)
}
