package com.evernote.android.ce.webview

import android.webkit.WebView
import io.reactivex.Single

/**
 * Must be created on a scheduler where "WebView instance must only be accessed inside android `Looper.getMainLooper`".
 */
interface WebViewCreator {
    /**
     * Each subscription may produce a new WebView instance.
     */
    fun createWebView(): Single<WebView>
}
