/*
 * Receives WeChat Pay results, reports them to the PaymentManager of the current account and then
 * closes with no transition. It builds its own IWXAPI from the app id that PaymentManager
 * supplies. onCreate and onNewIntent both dispatch their intent through that API.
 */
package com.obnevio.evertask.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


/**
 * 微信支付
 */
public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PaymentManager.forAccount(getAccount().info()).getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current before the new intent is dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        String openId = req.openId;
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay replies are reported; any other reply type goes straight to finish. 0 means
        // success, -2 means the user cancelled and is also tracked, and any other code is a
        // failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errorCode = resp.errCode;
            final String errMsg = resp.errStr;
            switch (errorCode) {
                case 0: // 支付成功
                    PaymentManager.forAccount(getAccount().info()).onPaySuccess();
                    break;
                case -2: // 用户点击取消并返回
                    PaymentManager.forAccount(getAccount().info()).onPayCancelled();
                    Tracker.trackEvent("payment", "pay_fail_canceltopay", "android", null);
                    break;
                default: // 支付失败
                    // For example, errCode -1 is reported as onPayFailed("-1", errStr).
                    PaymentManager.forAccount(getAccount().info()).onPayFailed(String.valueOf(errorCode), errMsg);
                    break;
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
