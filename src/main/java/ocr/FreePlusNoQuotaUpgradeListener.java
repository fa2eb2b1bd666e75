/*
 * Upgrade button of the no-quota-left dialog shown to BASIC and PLUS accounts. It opens the tier
 * carousel through OcrManager with the OCR paywall promotion code and then logs the click.
 */
package ocr;

import android.text.TextUtils;

import com.evernote.util.AppComponents;

import app.auth.ServiceLevel;

class FreePlusNoQuotaUpgradeListener implements Runnable {
    final OcrManager manager;

    FreePlusNoQuotaUpgradeListener(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // This fallback names both the tier and the dialog, and it is used only when no promotion
        // code is set. For example, a BASIC account with no code sends ocr_free_no_quota_left.
        String upgradeSource = AppComponents.accountManager().getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS ? "ocr_plus_no_quota_left" : "ocr_free_no_quota_left";
        String promotionCode = OcrManager.getPaywallDiscountFresh(this.manager);
        OcrManager ocrManager = this.manager;
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = upgradeSource;
        }
        OcrManager.openTierCarousel(ocrManager, promotionCode);
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_no_quota_left", null);
    }
}
