package ocr;

/**
 * Cancel button of the Premium no-quota dialog. It only records the click.
 */
class PremiumNoQuotaCancelListener implements Runnable {
    PremiumNoQuotaCancelListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
