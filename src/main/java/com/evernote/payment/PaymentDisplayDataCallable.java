/*
 * Requests the payment screen's display data by POSTing the auth token, stored upgrade offer and
 * promo code to the service's payment endpoint. It then closes the host's dialog and returns the
 * parsed JSON. Like the cashier request, it returns an empty JSONObject instead of null when the
 * request fails or yields nothing.
 */
package com.evernote.payment;

import com.evernote.client.EvernoteService;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PreferenceHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.concurrent.Callable;

import okhttp3.Request;

import org.json.JSONObject;

class PaymentDisplayDataCallable implements Callable {
    final PaymentParams params;

    PaymentDisplayDataCallable(PaymentParams params) {
        this.params = params;
    }

    @Override
    public Object call() throws Exception {

        // Unlike the cashier request, this URL has no shard segment.
        Request.Builder builder = HttpJsonClient.newRequestBuilder(params.fragment.getAccount().getAccountInfo().getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
        okhttp3.FormBody.Builder multipartBuilder = new okhttp3.FormBody.Builder();
        String authToken = EvernoteService.getSession2(params.fragment.getContext(), params.fragment.getAccount().getAccountInfo()).getAuthenticationToken();
        String offer = PreferenceHelper.getStringPreference(params.fragment.getContext(), "action.tracker.upgrade_to_premium");

        multipartBuilder.add("auth", authToken);
        multipartBuilder.add("offer", offer);
        // The getDisplayData field marks this form, while the cashier form sends
        // isNewPaymentEnabled.
        multipartBuilder.add("getDisplayData", "true");
        multipartBuilder.add("promoCode", params.promoCode);
        builder.method("POST", multipartBuilder.build());
        JSONObject data = null;
        // On failure the error is logged and a fetch-failed toast is shown. Execution continues,
        // so the dialog is still dismissed.
        try {
            data = HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PaymentParams.log.error("get native payment cashier data error", null);
            ToastUtils.showMessageWithGravity(R.string.yx_payment_fetch_fail, 0, 0);
        }
        // dismiss the progress dialog once the request is done
        if (params.fragment.getHostActivity() != null) {
            ((PaymentActivity) params.fragment.getHostActivity()).betterRemoveDialog(828);
        }
        if (data == null) {
            data = new JSONObject();
        }
        return data;
    }
}
