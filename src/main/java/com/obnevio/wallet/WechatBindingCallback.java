/*
 * Handles the WeChat binding reply. It removes dialog 8 and shows dialog 11 only when the code is
 * 423. Then it always calls onBindingResult.
 */
package com.obnevio.wallet;

import org.json.JSONObject;

import com.obnevio.evertask.wxapi.JsonCallback;

class WechatBindingCallback implements JsonCallback {

    final WechatBindingBaseActivity activity;

    WechatBindingCallback(final WechatBindingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject jsondata) {
        activity.removeDialog(8);
        // optInt yields 0 when "code" is missing or not a number, which is treated like any other
        // non-200, non-423 code.
        int code = jsondata.optInt("code");
        if (code != 200) {
            if (code == 423) {
                activity.showDialog(11);
            }
        }
        activity.onBindingResult();
    }
}
