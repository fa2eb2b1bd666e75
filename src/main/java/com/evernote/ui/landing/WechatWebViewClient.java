/*
 * Tracks whether the QR-code login page loaded and, once it finishes without error, asks the
 * activity's helper for an auth token. A loadFailed flag is reset when each page starts and is set
 * by onReceivedError or by a main-frame HTTP error. When the page finishes, the flag decides
 * between showing the failure layout and requesting the token. A token ends the activity with code
 * 4001 and an AUTHTOKEN extra; a cancel ends it with 4002.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatWebViewClient extends WebViewClient {
    final WechatQrcodeActivity activity;
    /**
     * Failure seen during the current page load. It is cleared in onPageStarted, so a retry starts
     * clean.
     */
    private boolean loadFailed;

    WechatWebViewClient(WechatQrcodeActivity activity2) {
        this.activity = activity2;
    }

    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (this.loadFailed) {
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        } else {
            this.activity.wechatApiHelper.requestAuthToken(new WechatQrcodeActivity.AuthCallback() {

                @Override
                public void onResult(String authToken) {
                    Intent intent = new Intent();
                    intent.putExtra("AUTHTOKEN", authToken);
                    WechatWebViewClient.this.activity.setResult(4001, intent);
                    WechatWebViewClient.this.activity.finish();
                }

                @Override
                public void onCancel() {
                    WechatWebViewClient.this.activity.setResult(4002);
                    WechatWebViewClient.this.activity.finish();
                }
            });
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.loadFailed = false;
        WechatQrcodeActivity.setFailLayoutVisible(this.activity, false);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        this.loadFailed = true;
        if (this.activity.failLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP errors on sub-resources are ignored, so only the page itself can mark the load as
        // failed this way.
        if (request.isForMainFrame()) {
            this.loadFailed = true;
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL loads in this same web view, which keeps navigation inside the login screen.
        view.loadUrl(url);
        return true;
    }
}
