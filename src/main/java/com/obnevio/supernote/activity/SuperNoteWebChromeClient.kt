/*
 * Copies each page title the WebView reports into the activity's title view; a null title is
 * ignored, so the previous text stays.
 */
package com.obnevio.supernote.activity

import android.webkit.WebChromeClient
import android.webkit.WebView

internal class SuperNoteWebChromeClient(private val activity: SuperNoteWebActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        val titleStr = title ?: return
        activity.titleView.text = titleStr
    }
}
