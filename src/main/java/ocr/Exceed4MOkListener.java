/*
 * OK-button action for the error-11410 dialog; running it does nothing.
 */
package ocr;

class Exceed4MOkListener implements Runnable {
    Exceed4MOkListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
