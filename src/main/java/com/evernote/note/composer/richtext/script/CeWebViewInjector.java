/*
 * Static setters that put an IME resolver and a WebView version checker directly into CeWebView's
 * fields, so that a field injector can supply those dependencies from outside the view.
 */
package com.evernote.note.composer.richtext.script;

import com.evernote.android.ce.webview.CeWebView;
import app.keyboard.ImeResolver;
import com.evernote.android.ce.webview.WebViewVersionChecker;
import injection.FieldInjector;

public final class CeWebViewInjector implements FieldInjector<CeWebView> {
  public static void injectImeResolver(CeWebView instance, ImeResolver imeResolver) {
    instance.imeResolver = imeResolver;
  }

  public static void injectWebViewVersionChecker(CeWebView instance, WebViewVersionChecker versionChecker) {
    instance.webViewVersionChecker = versionChecker;
  }
}
