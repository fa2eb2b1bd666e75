/*
 * JavaScript bridge for the mind map page. It builds on ComposerCeCallback with null as the last
 * constructor argument and adds one method the page can call to report that the view has loaded.
 */
package com.evernote.note.composer.richtext.script;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.BaseAccount;

/**
 * JavaScript bridge for the mind map view.
 */
public class MindmapJsInterface extends ComposerCeCallback {

    public MindmapJsInterface(ActivityTrace activityTrace, CeJavascriptEventParser eventParser, Handler handler, CeWebView webView, ClipboardHandler clipboardManager,
                              Activity activity, BaseAccount account, PlayServicesChecker playServicesChecker) {
        super(activityTrace, eventParser, handler, webView, clipboardManager, activity, account, playServicesChecker, null);
    }

    // called from java script
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        // Passes the event name to the inherited callback handling with all three flags false;
        // what the flags mean is defined by handleJsCallback.
        handleJsCallback("onMindmapViewLoaded", false, false, false);
    }
}
