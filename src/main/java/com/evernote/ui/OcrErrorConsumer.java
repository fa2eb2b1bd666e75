/*
 * RxJava error handler that logs a failed OCR image add, casting the value to a Throwable.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class OcrErrorConsumer implements Consumer {
    OcrErrorConsumer(NewNoteFragment fragment) {}

    @Override
    public void accept(Object value) throws Exception {
        NewNoteFragment.LOG.error("error adding ocr image", (Throwable)value);
    }
}
