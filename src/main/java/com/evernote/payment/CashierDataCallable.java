/*
 * Fetches cashier data for the account's shard by POSTing the auth token and stored upgrade offer
 * to the payment endpoint, and returns the parsed JSON. It never returns null: a missing or
 * closing activity, a failed request or an empty response each yield an empty JSONObject, so
 * callers can read the result without a null check.
 */
package com.evernote.payment;

import android.app.Activity;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import okhttp3.Request;

import org.json.JSONObject;

class CashierDataCallable implements Callable {
    final WeakReference<Activity> activityRef;
    final AppAccountInfo account;

    CashierDataCallable(WeakReference<Activity> activityRef, AppAccountInfo account) {
        this.activityRef = activityRef;
        this.account = account;
    }

    @Override
    public Object call() throws Exception {
        JSONObject data = null;

        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        // Returns before any network work if the activity is gone, destroyed or finishing, since
        // the session lookup below needs a live context.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return new JSONObject();
        }
        Request.Builder builder = HttpJsonClient.newRequestBuilder(account.getServiceUrl() + "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action".replace("{SHARDID}", account.getShardId()));
        okhttp3.FormBody.Builder multipartBuilder = new okhttp3.FormBody.Builder();

        // Reads the weak reference again because the activity may have been collected since the
        // first check.
        activity = this.activityRef.get();
        if (activity == null) {
            return new JSONObject();
        }
        String authToken = EvernoteService.getSession2(activity, account).getAuthenticationToken();
        String offer = PreferenceHelper.getStringPreference(activity, "action.tracker.upgrade_to_premium");

        multipartBuilder.add("auth", authToken);
        multipartBuilder.add("offer", offer);
        multipartBuilder.add("isNewPaymentEnabled", "true");
        builder.method("POST", multipartBuilder.build());
        // Request failures are logged and swallowed instead of being thrown out of call().
        try {
            data = HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PaymentActivity.LOGGER.error("get native payment cashier data error", null);
        }
        if (data == null) {
            data = new JSONObject();
        }
        return data;
    }
}
