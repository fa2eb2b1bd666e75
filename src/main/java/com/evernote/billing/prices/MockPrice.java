package com.evernote.billing.prices;

/**
 * A fixed price for the test billing screen, given as its display text.
 */
public class MockPrice extends Price {

    private final String mPrice;

    public MockPrice(String priceString) {
        mPrice = priceString;
    }

    @Override
    public String getProductSku() {
        return null;
    }

    @Override
    public String getPriceString() {
        return mPrice;
    }

    @Override
    public String getCurrencyCode() {
        return "";
    }

    @Override
    public long getPriceMicros() {
        return parseMicros(mPrice);
    }
}
