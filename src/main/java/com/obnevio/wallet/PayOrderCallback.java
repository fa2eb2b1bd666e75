/*
 * Starts the app-side payment for a third-party order. The order's pay type picks the route. For
 * WXPAY_APP, the payInfo string is parsed with Gson into a PayInfo and passed to payWithWechat.
 * For ALIPAY_APP, it is wrapped in a JSONObject for payWithAlipay. Any other pay type, and any
 * failure, does nothing.
 */
package com.obnevio.wallet;

import android.app.Activity;

import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PayType;

class PayOrderCallback implements WalletPayment.ThirdPartyOrderCallback {

    final Activity activity;

    PayOrderCallback(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final OrderWithPayInfo result) {
        final PayType payType = result.order.payType;
        if (payType == PayType.WXPAY_APP) {
            final PayInfo info = new Gson().fromJson(result.payInfo, PayInfo.class);
            WalletPayment.getInstance().payWithWechat(activity, info);
        } else if (payType == PayType.ALIPAY_APP) {
            // If payInfo is not valid JSON, the exception is only printed and no Alipay payment
            // starts.
            try {
                WalletPayment.getInstance().payWithAlipay(activity, new JSONObject(result.payInfo));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure() {

    }
}
