package com.evernote.note.composer.richtext.script

/**
 * Implementers are handed the web view once it reports ready.
 */
interface CeWebViewCallback {
    fun onWebViewReady(webView: CeWebView)
}
