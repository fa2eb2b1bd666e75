/*
 * Retry button handler for the QR-code login screen that starts the login again through the
 * activity's startWechatLogin.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatRetryClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatRetryClickListener(WechatQrcodeActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        this.activity.startWechatLogin();
    }
}
