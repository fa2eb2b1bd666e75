/*
 * Close button handler for the QR-code login screen that finishes the activity without setting a
 * result here.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatCloseClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatCloseClickListener(WechatQrcodeActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
