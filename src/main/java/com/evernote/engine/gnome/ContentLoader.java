/*
 * Runnable that pushes already-fetched HTML into the activity's WebView, using the given base URL,
 * and then hides the loading view. If the activity's WebView or loading view is null, for example
 * after the WebView was destroyed, it only logs and returns.
 */
package com.evernote.engine.gnome;

import android.view.View;

class ContentLoader implements Runnable {
    final GnomeWebViewActivity activity;
    final String baseUrl;
    final String htmlContent;

    ContentLoader(GnomeWebViewActivity activity, String baseUrl, String htmlContent) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.htmlContent = htmlContent;
    }

    @Override
    public void run() {
        if (activity.mWebView == null || activity.mLoadingView == null) {
            GnomeWebViewActivity.LOG.warn("contentLoadedAndCookieSet - mWebView or mLoadingView are null; aborting", null);
            return;
        }

        activity.mWebView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
        activity.mLoadingView.setVisibility(View.GONE);
    }
}
