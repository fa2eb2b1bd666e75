/*
 * Dagger factory that builds a new CeJsBridge around the web view taken from its provider on each
 * get() call; the constructor only stores that provider.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebViewJsBridge_Factory implements Factory<CeJsBridge> {
  private final Provider<CeWebView> webViewProvider;

  public WebViewJsBridge_Factory(Provider<CeWebView> webViewProvider) {
    this.webViewProvider = webViewProvider;
  }

  @Override
  public CeJsBridge get() {
    return new CeJsBridge(webViewProvider.get());
  }
}
