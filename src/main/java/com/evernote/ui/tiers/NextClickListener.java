/*
 * Turns a tap on the picker's Next button into a plan choice by reading which radio button is
 * checked. It then hands the matching price, together with whether it is monthly, to the picker's
 * listener.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

class NextClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;

    final Price yearlyPrice;
    final Price monthlyPrice;

    NextClickListener(SubscriptionPickerDialog picker, Price yearlyPrice, Price monthlyPrice) {
        this.picker = picker;
        this.yearlyPrice = yearlyPrice;
        this.monthlyPrice = monthlyPrice;
    }

    @Override
    public void onClick(View view) {
        SubscriptionPickerDialog.SubscriptionPickerListener listener = picker.listener;
        // Without a listener nothing is selected; the tap is logged and ignored.
        if (listener == null) {
            SubscriptionPickerDialog.log.error("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }
        // The monthly button alone decides: if it is unchecked, the yearly price is sent whatever
        // state the yearly button is in.
        final boolean isMonthlySubscription = picker.monthlyOption.radioButton.isChecked();
        final Price selectedPrice = isMonthlySubscription ? monthlyPrice : yearlyPrice;
        SubscriptionPickerDialog.log.debug("init/mNextButtonTextView - selectedPrice = " + selectedPrice
                        + "; isMonthlySubscription = " + isMonthlySubscription, null);
        picker.listener.onPlanSelected(selectedPrice, isMonthlySubscription);
    }
}
