/*
 * Handles the reply for the recharge screen's deposit list. Both outcomes first remove the
 * activity's dialog 828. On success, the JSON body is parsed, stored on the activity as
 * depositData, and its balanceDeposites list is passed to showBalanceDeposits.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;

import java.lang.reflect.Type;

class RechargeDepositCallback extends httpcallback.JsonCallback {

    final WalletRechargeActivity activity;

    RechargeDepositCallback(final WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, String message) {
        activity.betterRemoveDialog(828);
    }

    @Override
    public void onSuccess(int statusCode, String message) {
        activity.betterRemoveDialog(828);
        final Object result = new Gson().fromJson(message, (Type) LoadBalanceDepositeDataReply.class);
        // Primitives.wrap returns a non-primitive class unchanged, so this is a plain cast to the
        // reply type.
        activity.depositData = Primitives.wrap(LoadBalanceDepositeDataReply.class).cast(result);
        WalletRechargeActivity.showBalanceDeposits(activity, activity.depositData.balanceDeposites);
    }
}
