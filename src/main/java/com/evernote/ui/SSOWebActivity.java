package com.evernote.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import logging.Logger2;

/**
 * Base of the single sign-on screens (business SSO): a web view that shows the identity
 * provider's login pages. Every page the web view is about to open is first offered to
 * {@link #handleUrlRedirect(String)}, so the screen can catch the service's success and failure
 * callbacks; the progress indicator shows while a page loads. Subclasses say which page to start
 * with ({@link #loadWebView()}).
 */
public abstract class SSOWebActivity extends BetterFragmentActivity {

    protected static final Logger2 LOG = new Logger2("SSOWebActivity", null);

    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected WebView webView;

    protected View progressView;

    /** Guards {@link #mbIsExited} between the sign-on worker threads and the UI thread. */
    protected final Object lock = new Object();

    /** Set once the screen is destroyed: late worker results show nothing then. */
    protected boolean mbIsExited;

    /** True when the screen took the url (the web view does not open it). */
    abstract boolean handleUrlRedirect(String url);

    /** Loads the first page of the sign-on. */
    abstract void loadWebView();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrlRedirect(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        progressView = progress;
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = android.view.Gravity.CENTER;
        root.addView(progressView, progressParams);
        setContentView(root);
        if (savedInstanceState == null) {
            loadWebView();
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (lock) {
            mbIsExited = true;
        }
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
