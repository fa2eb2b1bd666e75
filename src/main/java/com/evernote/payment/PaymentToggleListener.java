/*
 * Checked-change listener for a NewPaymentFragment. On any toggle, either way, it refreshes the
 * price views and then the period-count views, with no tracking.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

class PaymentToggleListener implements CompoundButton.OnCheckedChangeListener {
    final NewPaymentFragment fragment;

    PaymentToggleListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.refreshPriceViews();
        fragment.updatePeriodCountViews();
    }
}
