/*
 * Supplies CeJsBridgeAdapter instances for Dagger by holding one provider per constructor argument
 * and resolving all seven when get() is called. The constructor only stores the providers, so no
 * dependency is looked up until an adapter is requested.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

import app.buildinfo.BuildChannel;

import app.ce.CeContentLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

import editor.EditorManager;

import io.reactivex.Scheduler;

public final class CeJsBridgeAdapter_Factory implements Factory<CeJsBridgeAdapter> {
  private final Provider<JsEventBridge> editorProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CeContentLoader> setupProvider;

  private final Provider<EditorManager> storageProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  private final Provider<BuildChannel> clientProvider;

  private final Provider<CeWebView> webViewProvider;

  /**
   * Field names do not reflect the provided types, for example the storage provider supplies the
   * EditorManager and the client provider a BuildChannel.
   */
  public CeJsBridgeAdapter_Factory(Provider<JsEventBridge> editorProvider,
      Provider<Scheduler> schedulerProvider, Provider<CeContentLoader> setupProvider,
      Provider<EditorManager> storageProvider, Provider<EditorUrlBuilder> infoProvider,
      Provider<BuildChannel> clientProvider, Provider<CeWebView> webViewProvider) {
    this.editorProvider = editorProvider;
    this.schedulerProvider = schedulerProvider;
    this.setupProvider = setupProvider;
    this.storageProvider = storageProvider;
    this.infoProvider = infoProvider;
    this.clientProvider = clientProvider;
    this.webViewProvider = webViewProvider;
  }

  @Override
  public CeJsBridgeAdapter get() {
    // Each call queries all seven providers in field order and constructs a new adapter; whether
    // the arguments are shared between adapters depends on how each provider is bound.
    return new CeJsBridgeAdapter(
        editorProvider.get(),
        schedulerProvider.get(),
        setupProvider.get(),
        storageProvider.get(),
        infoProvider.get(),
        clientProvider.get(),
        webViewProvider.get());
  }
}
