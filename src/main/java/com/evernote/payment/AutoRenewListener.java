/*
 * Responds to the auto-renew agreement checkbox on a NewPaymentFragment. Each toggle refreshes the
 * price and period-count views, then logs whether the user agreed or disagreed.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;

class AutoRenewListener implements CompoundButton.OnCheckedChangeListener {
    final NewPaymentFragment fragment;

    AutoRenewListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.refreshPriceViews();
        fragment.updatePeriodCountViews();
        // Exactly one of the two tracking events fires per toggle, chosen by the new checked
        // state.
        if (isChecked) {
            Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
