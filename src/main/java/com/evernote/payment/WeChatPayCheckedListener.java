/*
 * Mirrors the Alipay listener for WeChat Pay. It applies the WeChat incentive, and when WeChat
 * lacks recurring support it unchecks auto-renew and remembers in isPending that the box was on.
 * Choosing a method that supports recurring restores the box from isPending, applies the matching
 * tip and refreshes the order with the box's state.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

class WeChatPayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;

    WeChatPayCheckedListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && fragment.order != null) {
            fragment.order.useWechatIncentive();
            if (!fragment.order.isWechatSupported()) {
                if (fragment.recurringCheckBox.isChecked()) {
                    fragment.recurringCheckBox.setChecked(false);
                    fragment.isPending = true;
                } else {
                    fragment.isPending = false;
                }
                // The Alipay recurring tip is applied when WeChat lacks recurring support but the
                // default method has it.
                if (fragment.order.isDefaultPaymentSupported()) {
                    PaymentFragment.applyRecurringTip(fragment, R.string.yx_alipay_recurring_description);
                }
            } else {
                if (fragment.isPending) {
                    fragment.recurringCheckBox.setChecked(true);
                }
                PaymentFragment.applyRecurringTip(fragment, R.string.yx_wechat_pay_recurring_description);
                fragment.refreshOrder(fragment.recurringCheckBox.isChecked());
            }
            fragment.refreshRecurringText();
            Tracker.trackEvent("payment", "choose_wechatpay", "android", null);
        }
    }
}
