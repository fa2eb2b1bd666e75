/*
 * Receives the fetched payment JSON and binds it into the fragment's order. Any value that is not
 * a JSONObject fails the cast.
 */
package com.evernote.payment;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class PaymentDataConsumer implements Consumer {
    final PaymentParams params;

    PaymentDataConsumer(PaymentParams params) {
        this.params = params;
    }

    @Override
    public void accept(Object o) throws Exception {
        JSONObject data = (JSONObject) o;
        params.fragment.bindOrder(data);
    }
}
