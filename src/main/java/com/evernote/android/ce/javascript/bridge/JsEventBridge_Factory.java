/*
 * Creates JsEventBridge objects for Dagger from six stored providers, covering the initializer
 * provider, web view, URL builder, web bridge, scheduler and event parser. Construction only
 * records the providers; all resolution happens in get().
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;

import dagger.internal.Factory;

import javax.inject.Provider;

import initializer.InitializerProvider;

import io.reactivex.Scheduler;

public final class JsEventBridge_Factory implements Factory<JsEventBridge> {
  private final Provider<InitializerProvider> bridgeProvider;

  private final Provider<CeWebView> webViewProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  private final Provider<CeJsBridge> webBridgeProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CeJavascriptEventParser> parserProvider;

  public JsEventBridge_Factory(Provider<InitializerProvider> bridgeProvider,
      Provider<CeWebView> webViewProvider, Provider<EditorUrlBuilder> infoProvider,
      Provider<CeJsBridge> webBridgeProvider, Provider<Scheduler> schedulerProvider,
      Provider<CeJavascriptEventParser> parserProvider) {
    this.bridgeProvider = bridgeProvider;
    this.webViewProvider = webViewProvider;
    this.infoProvider = infoProvider;
    this.webBridgeProvider = webBridgeProvider;
    this.schedulerProvider = schedulerProvider;
    this.parserProvider = parserProvider;
  }

  /**
   * Each call resolves five providers at once and builds a new bridge; the CeJsBridge lookup is
   * left to JsEventBridge, so no CeJsBridge is fetched while this factory runs.
   */
  @Override
  public JsEventBridge get() {
    // The web bridge is handed over as a provider, not as an instance
    return new JsEventBridge(
        bridgeProvider.get(),
        webViewProvider.get(),
        infoProvider.get(),
        webBridgeProvider,
        schedulerProvider.get(),
        parserProvider.get());
  }
}
