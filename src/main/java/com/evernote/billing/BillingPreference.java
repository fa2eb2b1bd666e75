package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;

import java.util.Map;
import java.util.Set;

/**
 * State of the account's store purchase in progress: what was requested, the store's signed
 * receipt, and whether it still waits on the store, on the service or on being consumed. Kept in
 * shared preferences per account. A purchase flow writes it; nothing here buys anything.
 */
public class BillingPreference {

    private static final String KEY_REQUEST_SKU = "last_purchase_request_sku";
    private static final String KEY_REQUEST_CONSUMABLE = "last_purchase_request_consumable";
    private static final String KEY_PENDING_GOOGLE = "purchase_pending_google_response";
    private static final String KEY_PENDING_EVERNOTE = "purchase_pending_evernote_processing";
    private static final String KEY_TOKEN_TO_CONSUME = "last_purchase_token_to_consume";
    private static final String KEY_SIGNED_DATA = "signed_data";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_SKU_PURCHASED = "sku_purchased";
    private static final String KEY_SKU_PRICE = "sku_purchase_price";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    private static final String KEY_RESEND_FAILURES = "google_resend_failure_count";

    private final SharedPreferences mPrefs;

    public BillingPreference(Context context, BaseAccount account) {
        mPrefs = context.getSharedPreferences("billing_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    /** No stored state: every question answers "nothing pending". */
    protected BillingPreference() {
        mPrefs = null;
    }

    /**
     * Copies stored values (e.g. an older preference file's getAll()) into this account's billing
     * preferences, each under its own key and type; null values are skipped.
     */
    @SuppressWarnings("unchecked")
    public void loadAll(Map<String, ?> values) {
        if (mPrefs == null || values == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    private String string(String key) {
        return mPrefs == null ? null : mPrefs.getString(key, null);
    }

    private boolean flag(String key) {
        return mPrefs != null && mPrefs.getBoolean(key, false);
    }

    private void edit(String key, Object value) {
        if (mPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public String getLastPurchaseRequestSku() {
        return string(KEY_REQUEST_SKU);
    }

    public boolean isLastPurchaseRequestSkuConsumable() {
        return flag(KEY_REQUEST_CONSUMABLE);
    }

    public boolean isPurchasePendingGoogleResponse() {
        return flag(KEY_PENDING_GOOGLE);
    }

    /** The store's receipt was not yet accepted by the service for this account. */
    public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo accountInfo) {
        return accountInfo != null && flag(KEY_PENDING_EVERNOTE);
    }

    public boolean isPurchasePendingConsumption() {
        return string(KEY_TOKEN_TO_CONSUME) != null;
    }

    public String getLastPurchaseTokenToConsume() {
        return string(KEY_TOKEN_TO_CONSUME);
    }

    public String getSignedData() {
        return string(KEY_SIGNED_DATA);
    }

    public String getSignature() {
        return string(KEY_SIGNATURE);
    }

    public String getSkuPurchased() {
        return string(KEY_SKU_PURCHASED);
    }

    public String getSkuPurchasePrice() {
        return string(KEY_SKU_PRICE);
    }

    public String getTransactionId() {
        return string(KEY_TRANSACTION_ID);
    }

    /** The service has to be told of the receipt again (later, by the billing alarm). */
    public void setBillingPendingStatus() {
        edit(KEY_PENDING_EVERNOTE, true);
    }

    public void setGoogleResendFailureCount(int count) {
        edit(KEY_RESEND_FAILURES, count);
    }

    public void onGooglePurchaseSuccessAtEvernote() {
        edit(KEY_PENDING_EVERNOTE, null);
        edit(KEY_PENDING_GOOGLE, null);
        edit(KEY_RESEND_FAILURES, null);
    }

    public void onGooglePurchaseErrorResponse() {
        edit(KEY_PENDING_GOOGLE, null);
        edit(KEY_REQUEST_SKU, null);
        edit(KEY_REQUEST_CONSUMABLE, null);
    }

    public void onConsumePurchaseSuccess() {
        edit(KEY_TOKEN_TO_CONSUME, null);
    }
}
