/*
 * Shows one web page, taken from the "extra_url" intent extra, in a WebView under a toolbar whose
 * back arrow calls onBackPressed. SuperNoteWebChromeClient copies page titles into titleView.
 * SuperNoteWebViewClient sends link taps back into the same WebView. Both views are looked up
 * lazily, so they must not be read before setContentView runs in onCreate.
 */
package com.obnevio.supernote.activity

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import net.UserAgentInterceptor

class SuperNoteWebActivity : EvernoteFragmentActivity() {
    private var url: String? = null

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supernote_web)
        initToolbar()
        // If the extra is missing, url stays null and nothing is loaded, which leaves the WebView
        // blank.
        url = intent.getStringExtra("extra_url")
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            userAgentString = UserAgentInterceptor.getUserAgent()
        }
        url?.let {
            webView.loadUrl(it)
        }
        webView.webViewClient = SuperNoteWebViewClient(this)
        webView.webChromeClient = SuperNoteWebChromeClient(this)
    }

    internal val titleView: TextView by lazy { findViewById<TextView>(R.id.super_note_web_title) }
    internal val webView by lazy { findViewById<WebView>(R.id.super_note_web_webview) }

    override fun isPinLockable() = true
}
