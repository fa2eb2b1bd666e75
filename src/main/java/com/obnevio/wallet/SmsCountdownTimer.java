/*
 * Counts down the wait before an SMS code can be resent. On each tick it writes the remaining
 * seconds on the activity's resend button. At the end it restores the button's colour and label
 * and enables it.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.obnevio.evertask.R;

class SmsCountdownTimer extends CountDownTimer {

    final WalletSecurityVerificationActivity activity;

    SmsCountdownTimer(final WalletSecurityVerificationActivity walletSecurityVerificationActivity, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = walletSecurityVerificationActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction: 59,500 ms left shows as 59.
        activity.resendButton.setText(String.valueOf((int)(millisUntilFinished / 1000)) + "s 后可重新获取");
    }

    @Override
    public void onFinish() {
        activity.resendButton.setTextColor(Color.parseColor("#333333"));
        activity.resendButton.setText(R.string.retrieve);
        activity.resendButton.setEnabled(true);
    }
}
