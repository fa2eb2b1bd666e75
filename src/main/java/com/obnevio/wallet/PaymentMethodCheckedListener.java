/*
 * Ties the purchase button to a checkable button on the payment screen. Checking it hides the
 * agreement tip and enables purchase; unchecking it shows the tip and disables purchase.
 */
package com.obnevio.wallet;

import android.view.View;
import android.widget.CompoundButton;

class PaymentMethodCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final WalletPaymentActivity activity;

    PaymentMethodCheckedListener(final WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activity.agreementTips.setVisibility(View.GONE);
            activity.purchaseButton.setEnabled(true);
        } else {
            activity.agreementTips.setVisibility(View.VISIBLE);
            activity.purchaseButton.setEnabled(false);
        }
    }
}
