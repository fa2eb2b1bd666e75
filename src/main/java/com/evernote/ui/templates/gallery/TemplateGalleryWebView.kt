/*
 * Configures a web view for the template gallery once, at construction. On Android 8.0 and later
 * it logs the installed WebView package version at debug level and raises the renderer priority.
 * It then sets a white background and vertical scroll bar, enables JavaScript and pinch zoom
 * outside layout previews, and installs console-logging and default clients.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.script.ConsoleLogChromeClient
import com.evernote.ui.util.EnWebView
import logging.Logger2 as Logger
/**
 * Template gallery web view.
 */
@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : EnWebView(context, attrs, defStyle) {
    init {
        // getCurrentWebViewPackage and setRendererPriorityPolicy both need API 26, so older
        // devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val webview = WebView.getCurrentWebViewPackage()
            webview?.let {
                if (Logger.instance.isLoggable(Log.DEBUG, null)) {
                    Logger.instance.log(Log.DEBUG, null, null, "WebView version: ${it.versionName}")
                }
            }
            // Passing false keeps the important priority even while this view is hidden or off
            // screen.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(Color.WHITE)
        isVerticalScrollBarEnabled = true

        // Layout editor previews skip the settings block.
        if (!isInEditMode) {
            settings.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
            }
        }
        webChromeClient = ConsoleLogChromeClient()
        webViewClient = WebViewClient()
    }
}
