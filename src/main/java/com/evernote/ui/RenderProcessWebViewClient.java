/*
 * WebViewClient base that logs and reports to CrashReporter when the WebView renderer process goes
 * away. It separates a system kill from a real crash. Subclasses can override either hook, and
 * their class name appears in the messages.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.util.CrashReporter;

import logging.Logger2;
public class RenderProcessWebViewClient extends WebViewClient {
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash is false when the system ended the renderer, as for reclaiming memory, and true
        // when it crashed.
        if (!detail.didCrash()) {
            return onRenderKilled();
        } else {
            return onRenderCrash();
        }
    }

    protected boolean onRenderKilled() {
        LOG.error("System killed the WebView rendering process to reclaim memory. " +
                this.getClass().getName(), null);
        CrashReporter.reportException(new Exception("WebView " +
                CrashReporter.getWebViewInfo(Evernote.getAppContext()) +
                " Render GONE: " + this.getClass().getName()));
        // Returning true tells WebView the loss was handled, so the app process keeps running; the
        // affected WebView can no longer be used.
        return true;
    }

    protected boolean onRenderCrash() {
        LOG.error("The WebView rendering process crashed!. " + this.getClass().getName(), null);
        CrashReporter.reportException(new Exception("WebView " +
                CrashReporter.getWebViewInfo(Evernote.getAppContext()) +
                " Render CRASHED: " + this.getClass().getName()));
        // Returning false keeps WebView's default, which ends the app process after a renderer
        // crash.
        return false;
    }

    protected static final Logger2 LOG = Logger2.forClass(RenderProcessWebViewClient.class);
}
