package ocr;

/**
 * OK button of the Business insufficient-quota dialog. It only records the click.
 */
class BusinessInsufficientListener implements Runnable {
    BusinessInsufficientListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_ok_ocr_dialog", "business_ocr_insufficient_quota", null);
    }
}
