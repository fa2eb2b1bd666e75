/*
 * Where page content comes from: a local URL, or server HTML with a base URL.
 */
package com.evernote.android.ce.javascript.bridge

internal sealed class WebViewSource {
    data class WebViewFromLocal(val url: String) : WebViewSource()
    data class WebViewFromServer(val url: String, val html: String?) : WebViewSource()
}
