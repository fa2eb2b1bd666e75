package ocr;

import android.text.TextUtils;

/**
 * Upgrade button for a Premium user whose remaining quota is smaller than the batch. It opens the tier carousel with the paywall discount code, or "ocr_premium_quota_insufficient" when there is none.
 */
class PremiumInsufficientUpgradeListener implements Runnable {
    final OcrManager manager;

    PremiumInsufficientUpgradeListener(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String promotionCode = OcrManager.getPaywallDiscountFresh(this.manager);
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = "ocr_premium_quota_insufficient";
        }
        OcrManager.openTierCarousel(this.manager, promotionCode);
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
