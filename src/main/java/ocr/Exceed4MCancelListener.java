/*
 * Cancel-button action for the error-11410 dialog; running it does nothing.
 */
package ocr;

class Exceed4MCancelListener implements Runnable {
    Exceed4MCancelListener(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
