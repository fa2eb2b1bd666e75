/*
 * Keeps the monthly and yearly radio buttons of a subscription picker mutually exclusive: the
 * clicked button becomes checked and the other one unchecked.
 */
package com.evernote.ui.tiers;

import android.view.View;

class BillingCycleClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;

    BillingCycleClickListener(SubscriptionPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        picker.monthlyOption.radioButton.setChecked(
                view == picker.monthlyOption.radioButton);
        picker.yearlyOption.radioButton.setChecked(
                view == picker.yearlyOption.radioButton);
    }
}
