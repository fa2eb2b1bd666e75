/*
 * Handles the reply to a trade passcode check. A true result sets RESULT_OK and finishes the
 * password screen, so the screen that launched it learns the check passed. A false result shows
 * the error tip and leaves the screen open for another try. Request failures do nothing.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;

import java.lang.reflect.Type;

class TradePasscodeVerifyCallback extends httpcallback.JsonCallback {

    final WalletPasswordVerificationActivity activity;

    TradePasscodeVerifyCallback(final WalletPasswordVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public void onSuccess(int statusCode, String message) {
        final Object result = new Gson().fromJson(message, (Type) VerifyTradePasscodeReply.class);
        final VerifyTradePasscodeReply reply = Primitives.wrap(VerifyTradePasscodeReply.class).cast(result);
        if (reply.result) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // No result is set here, so leaving now reports Android's default RESULT_CANCELED.
            activity.errorTips.setVisibility(View.VISIBLE);
        }
    }
}
