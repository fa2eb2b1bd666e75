/*
 * Parses one store SKU-details JSON string into the values that Price exposes, and the getters
 * return them unchanged. Keys missing from the JSON become empty strings. Text that is not a JSON
 * object makes the constructor throw JSONException.
 */
package com.evernote.billing.prices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price from the store's SKU details (one JSON entry of DETAILS_LIST).
 */
public class GooglePrice extends Price {

    private final String mSku;
    private final String mPrice;
    private final String mCurrencyCode;
    private final long mMicros;

    public GooglePrice(String skuDetailsJson) throws JSONException {
        JSONObject o = new JSONObject(skuDetailsJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
        // Without price_amount_micros, the amount is parsed from the display text: "$5.99" gives
        // digits 599 with two decimals, so 599000000 / 100 = 5990000.
        mMicros = o.has("price_amount_micros") ? o.optLong("price_amount_micros") : parseMicros(mPrice);
    }

    @Override
    public String getProductSku() {
        return mSku;
    }

    @Override
    public String getPriceString() {
        return mPrice;
    }

    @Override
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public long getPriceMicros() {
        return mMicros;
    }
}
