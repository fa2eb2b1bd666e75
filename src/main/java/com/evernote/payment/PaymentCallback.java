package com.evernote.payment;

/**
 * Outcome of one payment started through PaymentManager.
 */
public interface PaymentCallback {
    void onCancel();

    void onSuccess(OrderInfo orderInfo);

    /** code: "1001" WeChat missing, "1005" Alipay missing, "6001" cancelled, "1006" order failed. */
    void onError(String code, String message);
}
