/*
 * Confirms in-app purchases with the purchase web service over HTTP POST. Google Play data goes to
 * the Android purchase endpoint and Amazon receipts go to the Amazon one, both under the account's
 * service URL. Each public method gathers name/value pairs, then the shared doPost adds the auth
 * cookie and form fields, sends the request and passes the JSON reply through checkRespCode.
 * Transport and parse failures surface as ENPurchaseServiceException with SYSTEM_ERROR, while a
 * non-success responseCode surfaces carrying that code.
 */
package com.evernote.billing;

import util.ApiHelpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import logging.Logger2;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ENPurchaseServiceClient {

    protected static final Logger2 LOGGER = Logger2
            .getLogger(ENPurchaseServiceClient.class);

    /**
     * Each constant's name is sent as a form field with an empty value, so renaming a constant
     * changes the request the service receives.
     */
    enum Action {
        getSkus,
        getPendingPurchase,
        completePurchase,
        cancelPendingPurchase,
        processReceipt,
        purchaseTspBusiness
    };

    enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Maps a numeric state by ordinal and sends any out-of-range value to CANCELED: 0 gives
         * PURCHASED and 2 gives REFUNDED, while -1 or 3 give CANCELED. Reordering the constants
         * changes these mappings.
         */
        public static PurchaseState valueOf(int state) {
            if (state < 0 || state >= values().length)
                return PurchaseState.CANCELED;

            return values()[state];
        }
    }

    private static final String PARAM_SIGNED_DATA = "signedData";
    private static final String PARAM_SIGNATURE = "signature";
    private static final String PARAM_SKU = "sku";
    private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
    private static final String PARAM_AZ_RECEIPT = "receipt";

    public static final String PARAM_AUTH = "auth";
    public static final String PARAM_EXTEND = "extend";
    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_PURCHASE_STATE = "purchaseState";
    public static final String PARAM_RESPONSE_CODE = "responseCode";

    /**
     * ENPurchaseServiceException matches reply codes to these names exactly, so a code from the
     * service must be spelled the same here or it becomes UNKNOWN.
     */
    public enum ErrorRespCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING,
        UNKNOWN,
    }

    public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";
    public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
    public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
    public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
    public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";

    /**
     * Serves as a set: only the keys matter, every value is null, and membership is tested with
     * containsKey. INVALID_RECEIPT is not among the keys, so it counts as a failure.
     */
    private static final HashMap<String, String> mSuccessResponseCodes;
    static {
        mSuccessResponseCodes = new HashMap<String, String>();
        mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
    }

    /**
     * Null returns false before the lookup. For example, PREMIUM_PENDING gives true and
     * INVALID_RECEIPT gives false.
     */
    public static boolean isSuccessfulResponseCode(String code) {
        return code != null && mSuccessResponseCodes.containsKey(code);
    }

    private static void addParam(ArrayList<Pair<String, String>> list, String name,
            String value) {
        list.add(Pair.create(name, value));
    }

    /**
     * optString yields an empty string when responseCode is missing, so a reply with no code
     * passes as success. Only a present code outside the success set throws: BAD_SKU throws
     * carrying BAD_SKU, and an unlisted code throws carrying UNKNOWN.
     */
    private static JSONObject checkRespCode(JSONObject respJson) throws ENPurchaseServiceException {
        final String respCode = respJson.optString(PARAM_RESPONSE_CODE);
        if (!TextUtils.isEmpty(respCode)) {
            if (!mSuccessResponseCodes.containsKey(respCode))
                throw new ENPurchaseServiceException(respCode);
        }
        return respJson;
    }

    private static JSONObject doPost(Context context, Action action,
                                     ArrayList<Pair<String, String>> params,
                                     AppAccountInfo account) throws ENPurchaseServiceException {
        return doPost(context, action, params, account.getServiceUrl()
                + "/AndroidInAppPurchase.action", account);
    }

    private static JSONObject doPostAmazon(Context context, Action action,
                                    ArrayList<Pair<String, String>> params,
                                    AppAccountInfo account) throws ENPurchaseServiceException {
        return doPost(context, action, params, account.getServiceUrl()
                + "/AmazonInAppPurchase.action", account);
    }

    /**
     * The session token goes in a Cookie header and, when non-empty, also in the auth form field.
     * Any failure while getting the session becomes SYSTEM_ERROR before anything is sent.
     */
    private static JSONObject doPost(Context context, Action action,
                                     ArrayList<Pair<String, String>> params, String url,
                                     AppAccountInfo account) throws ENPurchaseServiceException {
        JSONObject respJson = null;
        Request.Builder tBuilderPost = HttpJsonClient.newRequestBuilder(url);

        String authToken = null;
        try {
            authToken = EvernoteService.getSession2(context, account).getAuthenticationToken();
            tBuilderPost.addHeader("Cookie", ApiHelpers.newBuilderWith("auth=")
                    .append(authToken)
                    .toString());
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Pair<String, String> param : params) {
                // A pair with a null name or value is left out of the body and reported to the
                // crash reporter instead of failing the request, so the server may receive fewer
                // fields than the caller added.
                if (param.first != null && param.second != null) {
                    bodyBuilder.add(param.first, param.second);
                } else {
                    CrashReporter.reportException(new Exception(ApiHelpers.newBuilderWith("ENPurchaseServiceClient.doPost Got a null param!! Total param count = ")
                            .append(params.size()).append(" param: param.first = ")
                            .append(param.first).append(" param.second = ")
                            .append(param.second).toString()));
                }
            }
        }

        // Names the operation as a field with an empty value, for example completePurchase mapped
        // to "".
        bodyBuilder.add(action.name(), "");
        if (authToken != null && authToken.length() != 0) {
            bodyBuilder.add(PARAM_AUTH, authToken);
        } else {
            CrashReporter.reportException(new Exception("ENPurchaseServiceClient.doPost Got a null authToken! " + authToken));
        }
        // Sent as the text true or false, taken from the account's paying status.
        bodyBuilder.add(PARAM_EXTEND, String.valueOf(account.isPayingUser()));

        tBuilderPost.method("POST", bodyBuilder.build());

        // An ENPurchaseServiceException thrown by checkRespCode passes through unchanged with the
        // server's code; only I/O, transport and JSON failures are turned into SYSTEM_ERROR.
        try {
            respJson = checkRespCode(HttpJsonClient.requestForJSON(tBuilderPost.build()));

        } catch (IOException e) {
            LOGGER.error("Got IOException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (TTransportException e) {
            LOGGER.error("Got TTransportException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            LOGGER.error("Got JSONException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } finally {
            // Runs on success and on failure. respJson is still null whenever an exception was
            // thrown, which is what the logged success flag reflects.
            if (AppComponents.features().isDebugEnabled()) {
                LOGGER.debug("HTTP POST request: " + url + "\nWas request successful?: " + (respJson != null), null);
            }
        }

        return respJson;
    }

    public JSONObject invokeCompletePurchase(Context context, AppAccountInfo account,
            String signedData, String signature, String sku) throws ENPurchaseServiceException {
        DebugReport.log(LOGGER, "Invoke verification service, signedData =" + signedData);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SIGNED_DATA, signedData);
        addParam(params, PARAM_SIGNATURE, signature);
        addParam(params, PARAM_SKU, sku);
        // The offer field is sent only when the upgrade tracker preference holds a value.
        String offerId = PreferenceHelper.getStringPreference(context, "action.tracker.upgrade_to_premium");
        if (offerId != null) {
            addParam(params, PARAM_OFFER, offerId);
        }
        LOGGER.debug(androidx.appcompat.view.a_2.concat4("invokeCompletePurchase offer:", offerId, " sku:", sku), null);
        return doPost(context, Action.completePurchase, params, account);
    }

    public String invokeGetPendingPurchase(Context context, AppAccountInfo account, String sku)
            throws ENPurchaseServiceException {
        LOGGER.info("invokeGetPendingPurchase sku:" + sku, null);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SKU, sku);
        // optString gives an empty string when the reply has no pendingTransactionId, so callers
        // get empty text rather than null when nothing is pending.
        String pendingTxnId = doPost(context, Action.getPendingPurchase, params, account)
                .optString(PARAM_PENDING_TRANSACTION_ID);
        androidx.appcompat.app.a_2.logInfo("Pending txnId:", pendingTxnId, LOGGER, null);
        return pendingTxnId;
    }

    /**
     * Dates are written as milliseconds since the epoch. The subscriptionPeriod object is added
     * only when the receipt has a period, and it is empty if both dates are null.
     */
    public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("itemType", receipt.getItemType());
        json.put("sku", receipt.getSku());
        json.put("token", receipt.getPurchaseToken());
        if( receipt.getSubscriptionPeriod() != null) {
            SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
            JSONObject subscriptionPeriodJson = new JSONObject();
            if (subscriptionPeriod.getStartDate() != null) {
                subscriptionPeriodJson.put("startDate", subscriptionPeriod.getStartDate().getTime());
            }
            if (subscriptionPeriod.getEndDate() != null) {
                subscriptionPeriodJson.put("endDate", subscriptionPeriod.getEndDate().getTime());
            }
            json.put("subscriptionPeriod", subscriptionPeriodJson);
        }
        return json;
    }

    public JSONObject processAmazonReceipt(Context context, AppAccountInfo account, String userId,
                                      Receipt receipt) throws ENPurchaseServiceException, JSONException{
        // Debug logging of the receipt here and below happens only when
        // Evernote.isBillingEnabled() returns false.
        if(!Evernote.isBillingEnabled()) LOGGER.debug("Invoke processAmazonReceipt:" + receipt, null);

        ArrayList<Pair<String, String>> params =
                new ArrayList<>();

        final JSONObject receiptJson = receiptToJson(userId, receipt);

        // The whole receipt travels as a single JSON string in the receipt form field.
        addParam(params, PARAM_AZ_RECEIPT, receiptJson.toString());

        final String asciiOfferId =
                PreferenceHelper.getStringPreference(context, "action.tracker.upgrade_to_premium");

        if (asciiOfferId != null) {
            addParam(params, PARAM_OFFER, asciiOfferId);
        }

        if(!Evernote.isBillingEnabled()) {
            LOGGER.debug(receiptJson.toString(), null);
        }

        return doPostAmazon(context, Action.processReceipt, params, account);
    }

    /**
     * The saved receipt string does not pass through receiptToJson, so it is posted in whatever
     * form it was stored.
     */
    public JSONObject processAmazonSavedReceipt(Context context, AppAccountInfo account, String savedReceipt) throws ENPurchaseServiceException {
        if(!Evernote.isBillingEnabled()) androidx.appcompat.app.a_2.logInfo("Invoke processAmazonSavedReceipt:", savedReceipt, LOGGER, null);
        ArrayList<Pair<String, String>> params =
                new ArrayList<>();

        addParam(params, PARAM_AZ_RECEIPT, savedReceipt);

        final String asciiOfferId =
                PreferenceHelper.getStringPreference(context, "action.tracker.upgrade_to_premium");

        if (asciiOfferId != null) {
            addParam(params, PARAM_OFFER, asciiOfferId);
        }

        if(!Evernote.isBillingEnabled()) {
            LOGGER.debug(savedReceipt, null);
        }

        return doPostAmazon(context, Action.processReceipt, params, account);
    }
}
