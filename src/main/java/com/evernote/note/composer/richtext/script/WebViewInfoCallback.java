/*
 * Receives the result of a WebView version lookup as a value-or-error pair. On success it records
 * the user agent and the Chromium version as debug report metadata, as two tracker events and in
 * the log. On failure it only logs the error.
 */
package com.evernote.note.composer.richtext.script;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.DebugReport;

import io.reactivex.functions.BiConsumer;

/**
 * Callback that receives the Webview current version info for logging
 */
class WebViewInfoCallback implements BiConsumer {

    final String userAgent;

    WebViewInfoCallback(CeWebView webView, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void accept(Object o, Object throwable) throws Exception {
        WebViewVersion v = (WebViewVersion) o;
        Throwable t = (Throwable) throwable;
        // The error is checked first, and the version is read only when there is no error.
        if (t != null) {
            CeWebView.LOGGER.error("Couldn't read webview version", t);
        } else {
            String chromiumVersion = v.getVersion();
            DebugReport.putMetadata("WebView UA", userAgent);
            DebugReport.putMetadata("Chromium version", chromiumVersion);
            Tracker.trackEvent("internal_android_ce", "userAgent", userAgent, 0L);
            Tracker.trackEvent("internal_android_ce", "chromiumVersion", chromiumVersion, 0L);
            CeWebView.LOGGER.info("Chromium WebView v" + chromiumVersion, null);
        }
    }
}
