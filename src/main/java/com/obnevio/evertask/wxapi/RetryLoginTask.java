/*
 * Runnable that repeats a QR-code status poll on the stored presenter with the same callback; the
 * presenter posts it with a delay when a poll returns 401 or an unhandled code.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.ui.landing.WechatQrcodeActivity;

/**
 * retry login task
 */
class RetryLoginTask implements Runnable {
    final WechatLoginPresenter presenter;
    final WechatQrcodeActivity.QrcodeLoginCallback callback;

    RetryLoginTask(WechatLoginPresenter presenter, WechatQrcodeActivity.QrcodeLoginCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void run() {
        presenter.pollQrcodeStatus(callback);
    }
}
