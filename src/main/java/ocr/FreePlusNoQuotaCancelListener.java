/*
 * Cancel button of the no-quota-left dialog shown to BASIC and PLUS accounts; running it only logs
 * the click to Tracker.
 */
package ocr;

class FreePlusNoQuotaCancelListener implements Runnable {
    FreePlusNoQuotaCancelListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_no_quota_left", null);
    }
}
