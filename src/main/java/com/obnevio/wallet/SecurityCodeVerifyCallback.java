/*
 * Handles the server's answer to an SMS code check on the security verification screen. If the
 * reply's sign is null or empty, the code error tip is shown. A non-empty sign hides the tip and
 * is cached in static fields on WalletSecurityVerificationActivity together with the current time
 * in milliseconds. The sign is then passed as the "sign" extra to WalletTradeCodeActivity, which
 * replaces this screen. Request failures are ignored.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

import java.lang.reflect.Type;

class SecurityCodeVerifyCallback extends httpcallback.JsonCallback {

    final WalletSecurityVerificationActivity activity;

    SecurityCodeVerifyCallback(final WalletSecurityVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public void onSuccess(int statusCode, String message) {
        final Object result = new Gson().fromJson(message, (Type) VerifySmsConfirmationCodeReply.class);
        final VerifySmsConfirmationCodeReply smsReply =
                Primitives.wrap(VerifySmsConfirmationCodeReply.class).cast(result);
        if (TextUtils.isEmpty(smsReply.sign)) {
            activity.codeErrorTips.setVisibility(View.VISIBLE);
        } else {
            activity.codeErrorTips.setVisibility(View.GONE);
            WalletSecurityVerificationActivity.cachedSign = smsReply.sign;
            WalletSecurityVerificationActivity.signTimestamp = System.currentTimeMillis();
            final Intent intent = new Intent(activity, WalletTradeCodeActivity.class);
            intent.putExtra("sign", smsReply.sign);
            activity.startActivity(intent);
            // Finishing takes the verification screen off the back stack, so Back from the trade
            // code screen does not return here.
            activity.finish();
        }
    }
}
