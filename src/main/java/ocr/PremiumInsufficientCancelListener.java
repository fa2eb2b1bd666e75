package ocr;

/**
 * Cancel button of the Premium insufficient-quota dialog. It only records the click.
 */
class PremiumInsufficientCancelListener implements Runnable {
    PremiumInsufficientCancelListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
