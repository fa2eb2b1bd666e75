/*
 * Holds the internal subscription SKU names. Once, at class load, it builds three derived lists:
 * all non-pro SKUs, the premium SKUs and the plus SKUs. Each list starts with the plain monthly
 * and yearly SKUs, then adds numbered offer SKUs formed from a prefix and a three-digit index.
 */
package com.evernote.billing;

import util.ApiHelpers;

import java.util.ArrayList;

public final class InternalSKUs {
    public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";
    public static final String ONE_YEAR_SKU_PLUS = "plus_1year";

    public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";
    public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";

    public static final String ONE_MONTH_SKU_PRO = "pro_one_1mon";
    public static final String ONE_YEAR_SKU_PRO = "pro_one_1year";

    /**
     * Must stay declared above the static block, which reads it, because static initializers run
     * in textual order.
     */
    public static final String[] MAIN_SKUS =
            {ONE_MONTH_SKU_PREMIUM, ONE_YEAR_SKU_PREMIUM, ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS};

    /**
     * The pro SKUs appear only here; they are not added to ALL_SKUS, PREMIUM_SKUS or PLUS_SKUS.
     */
    public static final String[] MAIN_SKUS_WITH_PRO =
            {ONE_MONTH_SKU_PRO, ONE_YEAR_SKU_PRO,
                    ONE_MONTH_SKU_PREMIUM, ONE_YEAR_SKU_PREMIUM,
                    ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS};

    public static final String[] PREMIUM_SKUS;

    public static final String[] PLUS_SKUS;

    private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";
    private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";

    private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";
    private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";

    /**
     * These are offer counts per tier: 2 monthly and 6 annual for premium and the same for plus,
     * giving 16 offer SKUs in all.
     */
    private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;
    private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

    /**
     * Both are written out by hand and match the first generated premium monthly and yearly
     * offers, so they also appear in ALL_SKUS and PREMIUM_SKUS.
     */
    public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";
    public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";

    public static final String[] ALL_SKUS;

    private InternalSKUs() {}

    // Builds the SKU lists from the main SKUs plus the numbered special-offer SKUs
    static {
        ArrayList<String> allSkus = new ArrayList<String>();
        ArrayList<String> premiumSkus = new ArrayList<String>();
        ArrayList<String> plusSkus = new ArrayList<String>();
        for (String currentSku : MAIN_SKUS) {
            allSkus.add(currentSku);
        }
        premiumSkus.add(ONE_MONTH_SKU_PREMIUM);
        premiumSkus.add(ONE_YEAR_SKU_PREMIUM);
        plusSkus.add(ONE_MONTH_SKU_PLUS);
        plusSkus.add(ONE_YEAR_SKU_PLUS);
        // %03d pads the index to three digits, so i = 2 yields premium_1mon_offer_002; an index
        // above 999 would grow to four digits.
        for (int i = 1; i <= NUM_MONTHLY_SPECIAL_OFFERS; i++) {
            final String premiumMonthlyOffSku = ApiHelpers.newBuilderWith(PREMIUM_MONTHLY_OFFER_PREFIX)
                    .append(String.format("%03d", i)).toString();
            allSkus.add(premiumMonthlyOffSku);
            premiumSkus.add(premiumMonthlyOffSku);

            final String plusMonthlyOffSku = ApiHelpers.newBuilderWith(PLUS_MONTHLY_OFFER_PREFIX)
                    .append(String.format("%03d", i)).toString();
            allSkus.add(plusMonthlyOffSku);
            plusSkus.add(plusMonthlyOffSku);
        }
        for (int i = 1; i <= NUM_ANNUAL_SPECIAL_OFFERS; i++) {
            final String premiumYearlyOffSku = ApiHelpers.newBuilderWith(PREMIUM_YEARLY_OFFER_PREFIX)
                    .append(String.format("%03d", i)).toString();
            allSkus.add(premiumYearlyOffSku);
            premiumSkus.add(premiumYearlyOffSku);


            final String plusYearlyOffSku = ApiHelpers.newBuilderWith(PLUS_YEARLY_OFFER_PREFIX)
                    .append(String.format("%03d", i)).toString();
            allSkus.add(plusYearlyOffSku);
            plusSkus.add(plusYearlyOffSku);
        }
        // Resulting sizes: ALL_SKUS holds 4 + 4 + 12 = 20 and PREMIUM_SKUS and PLUS_SKUS hold 2 +
        // 2 + 6 = 10 each. ALL_SKUS lists the main SKUs first, then the premium and plus offers
        // interleaved, monthly before annual.
        PREMIUM_SKUS = premiumSkus.toArray(new String[premiumSkus.size()]);
        PLUS_SKUS = plusSkus.toArray(new String[plusSkus.size()]);
        ALL_SKUS = allSkus.toArray(new String[allSkus.size()]);
    }
}
