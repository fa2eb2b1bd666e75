/*
 * When the progress dialog is cancelled, cancels all HTTP requests tagged with the
 * WeChatMiniProgramShare class, which includes the pre-share request.
 */
package com.evernote.sharing.wechatminiprogram;

import android.content.DialogInterface;

import httpclient.HttpClient;

class CancelShareListener implements DialogInterface.OnCancelListener {

    CancelShareListener(WeChatMiniProgramShare share) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(WeChatMiniProgramShare.class);
    }
}
