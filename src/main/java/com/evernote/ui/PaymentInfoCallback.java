/*
 * Handles the payment info response for the tier carousel. The JSON text in the "result" field is
 * parsed with Gson into a PaymentInfoModel, stored on the activity and pushed to its tier
 * observer. Both success and failure clear the activity's hasRequestedDisplayData flag afterward.
 */
package com.evernote.ui;

import com.evernote.ui.new_tier.PaymentInfoModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.JsonCallback;

class PaymentInfoCallback extends JsonCallback
{
    final NewTierCarouselActivity activity;

    PaymentInfoCallback(NewTierCarouselActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String responseString) {

        try {
            JSONObject json = new JSONObject(responseString);

            final String paymentInfo = json.optString("result");

            final int resultCode = json.optInt("resultCode");
            final String resultMsg = json.optString("resultMessage");

            // The "result" field is read as a string and then parsed again by Gson, so the server
            // sends the model as JSON text or as a nested object turned into a string.
            activity.paymentInfoModel =  new Gson().fromJson(paymentInfo, PaymentInfoModel.class);

            activity.tierObserver.notifyPaymentInfo(activity.paymentInfoModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Sits outside the try, so the flag is cleared even when parsing fails.
        activity.hasRequestedDisplayData = false;
    }


    @Override
    public void onFailure(int statusCode, String errorMsg) {
        activity.hasRequestedDisplayData = false;
    }
}
