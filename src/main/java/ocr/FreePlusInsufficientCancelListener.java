/*
 * Cancel button of the insufficient-quota dialog shown to BASIC and PLUS accounts; running it only
 * logs the click to Tracker.
 */
package ocr;

class FreePlusInsufficientCancelListener implements Runnable {
    FreePlusInsufficientCancelListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
    }
}
