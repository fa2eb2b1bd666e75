package ocr;

/**
 * OK button of the Business no-quota dialog. It only records the click.
 */
class BusinessNoQuotaListener implements Runnable {
    BusinessNoQuotaListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_ok_ocr_dialog", "business_ocr_no_quota_left", null);
    }
}
