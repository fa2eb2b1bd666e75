/*
 * Forwards each change of the auto-renew agreement checkbox to the fragment and records agreement
 * or disagreement as a tracker event.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;

class AutoRenewAgreementListener implements CompoundButton.OnCheckedChangeListener {

    final PaymentFragment fragment;

    AutoRenewAgreementListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the payment-method listeners, this also runs when the box is unchecked.
        fragment.onRecurringToggled(isChecked);
        if (isChecked) {
            Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
