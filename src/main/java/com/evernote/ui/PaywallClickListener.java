/*
 * Handles a tap on a paywall option by launching the upgrade flow with the option's tier, text and
 * key; for the offline option a promotion code can replace them first.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import app.auth.ServiceLevel;
import paywall.PayWallDiscountUtils;

class PaywallClickListener implements View.OnClickListener {
    final PaywallOptions.PaywallOption holder;

    PaywallClickListener(PaywallOptions.PaywallOption paywalloption) {
        holder = paywalloption;
    }

    @Override
    public void onClick(View view) {
        PaywallOptions.PaywallOption paywalloption = holder;
        // The option must be an EvernotePreference.ActivityPaywallOption; if it has no activity,
        // the tap does nothing.
        EvernotePreferenceActivity activity = ((EvernotePreference.ActivityPaywallOption) paywalloption).activity;
        if (activity != null) {
            if ("OFFLINE".equals(paywalloption.key)) {
                String s = PayWallDiscountUtils.getPromotionCode("paywall_discount_offline_notebook");
                // A non-empty code sets the option's tier to PREMIUM and its text to the code, and
                // the change stays on the option for later taps.
                if (!TextUtils.isEmpty(s)) {
                    holder.tier = ServiceLevel.PREMIUM;
                    holder.text = s;
                }
            }
            activity.launchUpgrade(holder.tier, holder.text, holder.key);
        }
    }
}
