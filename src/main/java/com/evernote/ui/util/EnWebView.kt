package com.evernote.ui.util

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView

/**
 * The app's WebView base: the usual constructors plus an orderly teardown. shutdown() stops the
 * page and frees the renderer; release() also detaches the view from its parent first.
 * A destroyed view ignores later loads.
 */
open class EnWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    @Volatile
    var isDestroyed = false
        private set

    override fun loadUrl(url: String) {
        if (!isDestroyed) {
            super.loadUrl(url)
        }
    }

    /** Stops loading and destroys the view; safe to call more than once. */
    open fun shutdown() {
        if (isDestroyed) return
        isDestroyed = true
        stopLoading()
        removeAllViews()
        destroy()
    }

    /** Detaches the view from its parent, then shuts it down. */
    open fun release() {
        (parent as? ViewGroup)?.removeView(this)
        shutdown()
    }
}
