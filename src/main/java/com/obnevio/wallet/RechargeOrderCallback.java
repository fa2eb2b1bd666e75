/*
 * Chains the recharge flow: once the wallet order is created, its order number goes to the
 * activity's placeThirdPartyOrder. A failed create does nothing.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;

class RechargeOrderCallback implements WalletPayment.CreateOrderCallback {

    final WalletRechargeActivity activity;

    RechargeOrderCallback(final WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(OrderResult result) {
        activity.placeThirdPartyOrder(result.order.orderNumber);
    }

    @Override
    public void onFailure() {

    }
}
