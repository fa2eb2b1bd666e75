/*
 * Implements FindInPage by delegating to a WebView: searches run through findAllAsync and
 * findNext, and WebView find results are forwarded to the listener set here.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

public class WebViewFinder implements FindInPage {
    protected WebView webView;
    protected FindInPage.FindResultListener listener;

    public WebViewFinder(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void clearMatches() {
        webView.clearMatches();
    }

    @Override
    public void setFindListener(final FindInPage.FindResultListener listener) {
        this.listener = listener;

        // A non-null listener installs a WebView listener that reads the field at each result, so
        // later replacements are picked up; null removes the WebView listener entirely.
        if (listener != null) {
            webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    FindInPage.FindResultListener l = WebViewFinder.this.listener;
                    if (l != null) {
                        l.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }

                }
            });
        } else {
            webView.setFindListener((WebView.FindListener) null);
        }

    }

    @Override
    public void findAll(String matchString) {
        // Asynchronous: match counts arrive later through the find listener, not as a return
        // value.
        webView.findAllAsync(matchString);
    }
}
