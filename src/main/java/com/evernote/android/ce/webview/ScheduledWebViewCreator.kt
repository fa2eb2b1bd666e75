package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Must be created on a scheduler where "WebView instance must only be accessed inside android `Looper.getMainLooper`".
 */
class ScheduledWebViewCreator(private val context: Context, private val scheduler: Scheduler) : WebViewCreator {
    override fun createWebView(): Single<WebView> {
        // The WebView is built lazily on each subscription and on the given scheduler, which
        // should be the main thread.
        return Single.fromCallable { WebView(context) }.subscribeOn(scheduler)
    }
}
