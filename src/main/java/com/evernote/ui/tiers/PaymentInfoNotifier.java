/*
 * Keeps a list of payment info listeners and pushes each new payment info model to all of them, in
 * the order they were added.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoNotifier {

    private List<PaymentInfoListener> listeners = new ArrayList<>();

    public interface PaymentInfoListener {
        void onPaymentInfoChanged(PaymentInfoModel paymentInfoModel);
    }

    public void addListener(PaymentInfoListener listener) {
        // Null listeners are ignored, and a listener already present (by equals) is not added
        // twice, so each one gets one callback per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PaymentInfoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    public void notifyPaymentInfo(PaymentInfoModel paymentInfoModel) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // A callback that adds or removes listeners during this loop makes the ArrayList iterator
        // throw ConcurrentModificationException.
        for (PaymentInfoListener listener : listeners) {
            listener.onPaymentInfoChanged(paymentInfoModel);
        }
    }




}
