package app.ocr;

/**
 * Told the guid of the note that the text-recognition result was saved to.
 */
interface ActivityTrace {
    void onSuccess(String guid);
}
