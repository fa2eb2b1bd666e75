/*
 * WebViewClient for a WorkspaceDashboardWebView. When a page finishes it shows the view's
 * container and sets isReady, which the loader's prefetch filter reads. It also feeds a per-page
 * load timer and hands link navigation to the view's urlHandler.
 */
package com.evernote.ui.workspace.detail

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class DashboardWebViewClient internal constructor(private val webView: WorkspaceDashboardWebView)
    : WebViewClient() {

    private var pageLoadMeasurement: WorkspaceDashboardWebView.PageLoadTimer? = null

    override fun onLoadResource(view: WebView, url: String) {
        pageLoadMeasurement?.markStart()
    }

    override fun onPageFinished(view: WebView, url: String) {
        webView.container?.visibility = View.VISIBLE
        pageLoadMeasurement?.recordResourcesLoaded()
        webView.isReady = true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Each page start replaces the timer, so the resource and finish callbacks that follow
        // report against this URL.
        pageLoadMeasurement = WorkspaceDashboardWebView.PageLoadTimer(url)
        pageLoadMeasurement?.recordPageFinished()
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning false when no handler is set, or when the handler declines, lets the WebView
        // load the URL itself.
        return webView.urlHandler?.invoke(Uri.parse(url)) ?: false
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return webView.urlHandler?.invoke(request.url) ?: false
    }
}
