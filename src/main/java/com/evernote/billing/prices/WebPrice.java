/*
 * Builds a Price from one web billing JSON entry, under the internal SKU the caller passes in. A
 * missing price or currency becomes an empty string.
 */
package com.evernote.billing.prices;

import org.json.JSONObject;

/**
 * A price from the web billing service, keyed there by the product's billing item code.
 */
public class WebPrice extends Price {

    private final String mSku;
    private final String mPrice;
    private final String mCurrencyCode;
    private final long mMicros;

    public WebPrice(String internalSku, JSONObject priceInfo) {
        mSku = internalSku;
        mPrice = priceInfo.optString("price");
        mCurrencyCode = priceInfo.optString("currency");
        // The amount is in whole currency units: 5.99 times one million, rounded, gives 5990000.
        // Rounding keeps a product just below a whole micro from losing one. Without "amount", the
        // display text is parsed instead.
        mMicros = priceInfo.has("amount")
                ? Math.round(priceInfo.optDouble("amount") * 1_000_000d)
                : parseMicros(mPrice);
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
