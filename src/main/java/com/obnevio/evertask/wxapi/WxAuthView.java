package com.obnevio.evertask.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * Screen contract for the WeChat auth flow: loading, error, result.
 */
public interface WxAuthView {
    void showLoading();
    void showError(String message);
    void showResult(JSONObject result);
    Context getContext();

    /** WeChat signed in but no account is bound to it yet. */
    default void onAccountNotBound() {
    }
}
