package ocr;

/**
 * OK button of the Professional no-quota dialog. It only records the click.
 */
class ProNoQuotaListener implements Runnable {
    ProNoQuotaListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_ok_ocr_dialog", "professional_ocr_no_quota_left", null);
    }
}
