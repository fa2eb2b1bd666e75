/*
 * Bundles the fragment and promo code that the display-data request reads, and provides the logger
 * it uses.
 */
package com.evernote.payment;

import logging.Logger2;

public class PaymentParams {
    PaymentFragment fragment;
    String promoCode;
    protected static final Logger2 log = new Logger2(PaymentParams.class.getSimpleName(), null);

    public PaymentParams(PaymentFragment fragment, String promoCode) {
        this.fragment = fragment;
        this.promoCode = promoCode;
    }
}
