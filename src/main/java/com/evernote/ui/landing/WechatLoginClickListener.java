package com.evernote.ui.landing;

import android.view.View;

import com.obnevio.evertask.wxapi.WechatLoginPresenter;

/**
 * The landing page's "sign in with WeChat" button: sends the WeChat authorization request through
 * the WeChat login presenter (the answer comes back to the WeChat entry activity).
 */
class WechatLoginClickListener implements View.OnClickListener {

    private final BobLandingFragment<?> fragment;

    WechatLoginClickListener(BobLandingFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        new WechatLoginPresenter(null).launchWechatLogin(fragment);
    }
}
