package ocr;

import android.text.TextUtils;

/**
 * Upgrade button for a Premium user with no quota left. It opens the tier carousel with the paywall discount code, or "ocr_premium_no_quota_left" when there is none.
 */
class PremiumNoQuotaUpgradeListener implements Runnable {
    final OcrManager manager;

    PremiumNoQuotaUpgradeListener(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String promotionCode = OcrManager.getPaywallDiscountFresh(this.manager);
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = "ocr_premium_no_quota_left";
        }
        OcrManager.openTierCarousel(this.manager, promotionCode);
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
