/*
 * Handles the Alipay option being checked by applying its incentive to the loaded order and
 * matching the auto-renew checkbox to whether the default method supports recurring payment. The
 * fragment's isPending flag is shared with the WeChat listener: when a method without recurring
 * support forces the box off, isPending remembers it was on, so choosing a supporting method later
 * turns it back on.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

class AlipayCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final PaymentFragment fragment;

    AlipayCheckedListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking, or a check before any order is loaded, does nothing.
        if (isChecked && fragment.order != null) {
            fragment.order.useIncentive();
            if (!fragment.order.isDefaultPaymentSupported()) {
                if (fragment.recurringCheckBox.isChecked()) {
                    fragment.recurringCheckBox.setChecked(false);
                    fragment.isPending = true;
                } else {
                    fragment.isPending = false;
                }
                // The WeChat recurring tip is applied when the default method lacks recurring
                // support but WeChat has it.
                if (fragment.order.isWechatSupported()) {
                    PaymentFragment.applyRecurringTip(fragment, R.string.yx_wechat_pay_recurring_description);
                }
            } else {
                if (fragment.isPending) {
                    fragment.recurringCheckBox.setChecked(true);
                }
                PaymentFragment.applyRecurringTip(fragment, R.string.yx_alipay_recurring_description);
                fragment.refreshOrder(fragment.recurringCheckBox.isChecked());
            }
            fragment.refreshRecurringText();
            Tracker.trackEvent("payment", "choose_alipay", "android", null);
        }
    }
}
