/*
 * Turns on remote debugging of WebView contents, then installs a chrome client and a web client on
 * the given WebView whose callbacks log their arguments under the given tag. Almost every callback
 * delegates to its super implementation after logging, so page behaviour stays as the defaults
 * give it. The exceptions are console messages, which are consumed, and URL loading, which the
 * supplied UrlOverrideHandler decides. Both setters replace any client the WebView had before.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.ui.RenderProcessWebViewClient;

import logging.Logger2;
public class WebViewDebugHelper {

  protected static final Logger2 logger = Logger2.getLogger(WebViewDebugHelper.class);

  /**
   * Decides whether the WebView skips loading a URL; shouldOverrideUrlLoading returns its answer
   * unchanged.
   */
  public interface UrlOverrideHandler {

    public boolean shouldOverrideUrl(WebView view, String url);
  }

  public static void enableDebugLogging(@NonNull final WebView webView,
                                        @NonNull final String logTag,
                                        @NonNull final UrlOverrideHandler urlOverrideHandler) {
    // On a non-internal build this only logs an error; the method still goes on to enable
    // debugging and install both clients.
    if (!AppComponents.features().isInternalBuild()) {
      logger.error("enableDebugLogging - called on non-internal build!", null);
    }
    try {
      // This is a static switch, so it enables debugging for every WebView in the process, not
      // only this one.
      WebView.setWebContentsDebuggingEnabled(true);
    } catch (Exception e) {
      logger.warn(logTag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ",
          e);
    }

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        logger.debug(logTag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " +
            consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
        // Returning true marks the message as handled, so WebView does not also apply its default
        // console handling.
        return true;
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        logger.debug(logTag + "/onJsAlert - url = " + (url != null ? url : "null") + "; message = " +
            (message != null ? message : "null") + "; result = " + result, null);
        // Delegating keeps the default handling of alerts; the beforeunload, confirm and prompt
        // callbacks below do the same.
        return super.onJsAlert(view, url, message, result);
      }

      @Override
      public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        logger.debug(logTag + "/onJsBeforeUnload - url = " + (url != null ? url : "null") + "; message = " +
            (message != null ? message : "null") + "; result = " + result, null);
        return super.onJsBeforeUnload(view, url, message, result);
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        logger.debug(logTag + "/onJsConfirm - url = " + (url != null ? url : "null") + "; message = " +
            (message != null ? message : "null") + "; result = " + result, null);
        return super.onJsConfirm(view, url, message, result);
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Unlike the other dialog callbacks, this one does not log the prompt's result object.
        logger.debug(logTag + "/onJsPrompt - url = " + (url != null ? url : "null") + "; message = " +
            (message != null ? message : "null") + "; defaultValue = " + (defaultValue != null ? defaultValue : "null"),
            null);
        return super.onJsPrompt(view, url, message, defaultValue, result);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Runs on every progress update, so a single page load can produce many log lines.
        logger.debug(logTag + "/onProgressChanged - newProgress = " + newProgress, null);
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        logger.debug(logTag + "/onReceivedTitle - title = " + title, null);
        super.onReceivedTitle(view, title);
      }
    });
    final String tag = logTag;
    // Callbacks not overridden here fall through to RenderProcessWebViewClient.
    webView.setWebViewClient(new RenderProcessWebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.debug("shouldOverrideUrlLoading - url = " + url, null);
        // When a handler is present, its answer is returned directly and super is never consulted;
        // the URL here is logged without the tag.
        if (urlOverrideHandler != null) {
          return urlOverrideHandler.shouldOverrideUrl(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // A null URL is not logged but is still passed to super.
        if (url != null) {
          LOG.debug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload, null);
        }
        super.doUpdateVisitedHistory(view, url, isReload);
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (dontResend != null) {
          LOG.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString(), null);
        }
        if (resend != null) {
          LOG.debug(tag + "/onFormResubmission - resend = " + resend.toString(), null);
        }
        super.onFormResubmission(view, dontResend, resend);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        LOG.debug(tag + "/onLoadResource - url = " + url, null);
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        LOG.debug(tag + "/onPageFinished - url = " + url, null);
        super.onPageFinished(view, url);
      }

      @Override
      public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (request != null) {
          LOG.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort(), null);
        }
        super.onReceivedClientCertRequest(view, request);
      }

      // This overload, taking WebResourceRequest and WebResourceError, is only delivered on API 23
      // and later, hence the target annotation.
      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null) {
          LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " +
              request.getUrl() + "; " + request.getRequestHeaders(), null);
        }
        if (error != null) {
          LOG.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; " +
              error.getDescription(), null);
        }
        super.onReceivedError(view, request, error);
      }

      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (host != null) {
          LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + host, null);
        }
        if (realm != null) {
          LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + realm, null);
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      }

      // Logs HTTP error responses with their status code and reason phrase, under the
      // onReceivedError label.
      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request != null) {
          LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " +
              request.getUrl() + "; " + request.getRequestHeaders(), null);
        }
        if (errorResponse != null) {
          LOG.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; " +
              errorResponse.getReasonPhrase(), null);
        }
        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // Each non-null argument is logged on its own line before delegating.
        if (realm != null) {
          LOG.debug(tag + "/onReceivedLoginRequest - realm = " + realm, null);
        }
        if (account != null) {
          LOG.debug(tag + "/onReceivedLoginRequest - account = " + account, null);
        }
        if (args != null) {
          LOG.debug(tag + "/onReceivedLoginRequest - args = " + args, null);
        }
        super.onReceivedLoginRequest(view, realm, account, args);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only the error is logged; how the handler proceeds is left to super.
        if (error != null) {
          LOG.debug(tag + "/onReceivedSslError - error = " + error.toString(), null);
        }
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale) {
        LOG.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale, null);
        super.onScaleChanged(view, oldScale, newScale);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LOG.debug(tag + "/shouldInterceptRequest - url = " + url, null);
        return super.shouldInterceptRequest(view, url);
      }

      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (event != null) {
          LOG.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString(), null);
        }
        return super.shouldOverrideKeyEvent(view, event);
      }

    });
  }

}
