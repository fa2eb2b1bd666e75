package ocr;

/**
 * OK button of the Professional insufficient-quota dialog. It only records the click.
 */
class ProInsufficientListener implements Runnable {
    ProInsufficientListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_ok_ocr_dialog", "professional_ocr_insufficient_quota", null);
    }
}
