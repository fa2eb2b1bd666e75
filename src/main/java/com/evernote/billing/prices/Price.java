package com.evernote.billing.prices;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

/**
 * The price of one product (SKU) as a store or the web billing service states it: the display
 * text, the currency and the amount in millionths of the currency unit.
 */
public abstract class Price implements java.io.Serializable {

    public abstract String getProductSku();

    /** The price as shown to the user, e.g. "$5.99". */
    public abstract String getPriceString();

    /** ISO 4217 code; empty when unknown. */
    public abstract String getCurrencyCode();

    /** The amount in millionths of the currency unit. */
    public abstract long getPriceMicros();

    @Override
    public String toString() {
        return getPriceString();
    }

    /** True when the map holds a price for every given SKU. */
    public static boolean isValidMap(Map<String, Price> skuToPrice, String... skus) {
        if (skuToPrice == null || skus == null) {
            return false;
        }
        for (String sku : skus) {
            if (skuToPrice.get(sku) == null) {
                return false;
            }
        }
        return true;
    }

    /** The yearly price divided by 12, in the currency of the yearly price. */
    public static String getPerMonthPriceOfYearlyPrice(Price yearlyPrice) {
        if (yearlyPrice == null) {
            return null;
        }
        return format(yearlyPrice.getPriceMicros() / 12L, yearlyPrice);
    }

    /**
     * How much a year costs less on the yearly plan than twelve monthly payments, in whole percent
     * (e.g. "17%"); null when there is no saving or a price is missing.
     */
    public static String getYearlySavings(Price monthlyPrice, Price yearlyPrice) {
        if (monthlyPrice == null || yearlyPrice == null) {
            return null;
        }
        long twelveMonths = monthlyPrice.getPriceMicros() * 12L;
        if (twelveMonths <= 0L || yearlyPrice.getPriceMicros() >= twelveMonths) {
            return null;
        }
        long percent = (twelveMonths - yearlyPrice.getPriceMicros()) * 100L / twelveMonths;
        return percent <= 0L ? null : percent + "%";
    }

    private static String format(long micros, Price like) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String code = like.getCurrencyCode();
        if (code != null && !code.isEmpty()) {
            try {
                format.setCurrency(Currency.getInstance(code));
            } catch (IllegalArgumentException ignored) {
                // unknown code: keep the locale's currency
            }
        } else {
            // No code: keep the symbol and decimals of the original text.
            String prefix = symbolPrefix(like.getPriceString());
            return prefix + String.format(Locale.US, "%.2f", micros / 1_000_000d);
        }
        return format.format(micros / 1_000_000d);
    }

    private static String symbolPrefix(String priceString) {
        if (priceString == null) {
            return "";
        }
        int i = 0;
        while (i < priceString.length() && !Character.isDigit(priceString.charAt(i))) {
            i++;
        }
        return priceString.substring(0, i);
    }

    /** Reads the amount out of a display text such as "$5.99" or "5,99 €", in micros. */
    protected static long parseMicros(String priceString) {
        if (priceString == null) {
            return 0L;
        }
        StringBuilder digits = new StringBuilder();
        int decimals = -1;
        for (int i = 0; i < priceString.length(); i++) {
            char c = priceString.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
                if (decimals >= 0) {
                    decimals++;
                }
            } else if ((c == '.' || c == ',') && digits.length() > 0) {
                // the last separator followed by one or two digits is the decimal point
                int rest = 0;
                int j = i + 1;
                while (j < priceString.length() && Character.isDigit(priceString.charAt(j))) {
                    rest++;
                    j++;
                }
                decimals = (rest == 1 || rest == 2) && j >= priceString.length() - 2 ? 0 : -1;
            }
        }
        if (digits.length() == 0) {
            return 0L;
        }
        long value = Long.parseLong(digits.toString());
        int scale = decimals < 0 ? 0 : decimals;
        long micros = value * 1_000_000L;
        for (int i = 0; i < scale; i++) {
            micros /= 10L;
        }
        return micros;
    }
}
