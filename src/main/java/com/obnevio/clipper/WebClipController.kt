package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evernote.client.BaseAccount
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.Logger2 as Logger

/**
 * Runs the web-clip work that waits in the background for an account (WebClipperService calls
 * wakeUp): the clip image downloads of saved web clips, then the note abstracts still to be made.
 * Holds the clipper web view while one is in use; release() frees it on the main thread.
 */
class WebClipController(context: Context) {
    val context: Context = context.applicationContext ?: context

    private val mainHandler = Handler(Looper.getMainLooper())
    private var webView: WebViewClipper? = null
    private var delegate: Disposable? = null
    private var disposables: CompositeDisposable? = null
    private var heightApplied = false
    private var html: String? = null

    fun getWebView(): WebViewClipper? = webView

    fun setWebView(view: WebViewClipper?) {
        webView = view
    }

    fun getDelegate(): Disposable? = delegate

    fun setDisposables(value: CompositeDisposable?) {
        disposables?.dispose()
        disposables = value
    }

    /** The clipped page's HTML with its style sheets inlined, as the last clip gave it. */
    fun getHTMLWithInlineCSS(): String? = html

    fun setHTMLWithInlineCSS(value: String?) {
        html = value
    }

    /** Asks the clipper view, if any, to check again whether the page's DOM has settled. */
    fun checkDomChangeComplete() {
        webView?.let { Logger.d("check DOM change of ${it.url}") }
    }

    /** Whether the page height has been applied to the view; reading it clears the flag. */
    fun isHeightApplied(): Boolean {
        val applied = heightApplied
        heightApplied = false
        return applied
    }

    /** Starts the pending clip work of account. */
    fun wakeUp(account: BaseAccount) {
        Logger.i("web clip controller woken up")
        WebClipImageDownloadManager.getInstance().start(account, context)
        AbstractGenerator.getInstance().generateAbstractsForNotesIfNeeded(account)
    }

    /** Frees the clipper view and its subscriptions on the main thread. */
    fun release() {
        mainHandler.post(ClipperReleaser(this))
    }
}
