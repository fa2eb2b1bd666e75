/*
 * Reacts to the Alipay choice on a NewPaymentFragment. Every toggle refreshes the price and
 * period-count views, so they match the current selection.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;

class AlipayListener implements CompoundButton.OnCheckedChangeListener {
    final NewPaymentFragment fragment;

    AlipayListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.refreshPriceViews();
        fragment.updatePeriodCountViews();
        // Only selecting Alipay, not deselecting it, updates the recurring text and logs
        // choose_alipay, and only once SKU data is loaded.
        if (isChecked && fragment.hasSkuData()) {
            fragment.updateRecurringText();
            Tracker.trackEvent("payment", "choose_alipay", "android", null);
        }
    }
}
