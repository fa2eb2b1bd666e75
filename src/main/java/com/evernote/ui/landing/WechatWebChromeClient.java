/*
 * Watches page titles in the QR-code login web view and treats any title containing "404" as a
 * failed load. In that case it stops loading and shows the activity's failure layout.
 */
package com.evernote.ui.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WechatWebChromeClient extends WebChromeClient {
    final WechatQrcodeActivity activity;

    WechatWebChromeClient(WechatQrcodeActivity activity2) {
        this.activity = activity2;
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title.contains("404")) {
            view.stopLoading();
            WechatQrcodeActivity.setFailLayoutVisible(this.activity, true);
        }
    }
}
