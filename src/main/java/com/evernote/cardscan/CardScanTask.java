/*
 * Runs a card scan off the main thread and reports to CardScanCallbacks in two stages. Each
 * intermediate scan that scanWithCallback reports is passed through publishProgress, then to
 * onScanned on the main thread. The final ScanResult's data and warning go to onContactNote.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardScanTask extends AsyncTask<Void, Object, CardScanNoteBuilder.ScanResult> {
    final CardScanNoteBuilder builder;
    final Uri uri;
    final CardScanNoteBuilder.CardScanCallbacks callbacks;

    CardScanTask(CardScanNoteBuilder builder, Uri uri, CardScanNoteBuilder.CardScanCallbacks callback) {
        this.builder = builder;
        this.uri = uri;
        this.callbacks = callback;
    }

    @Override
    protected CardScanNoteBuilder.ScanResult doInBackground(Void... voids) {
        // The anonymous callback runs on the background thread, so it only publishes and never
        // touches callbacks directly.
        return this.builder.scanWithCallback(this.uri, new CardScanNoteBuilder.ScanCallback() {
            @Override
            public void onScanned(ContactNoteData data, BizCardError error) {
                // Each scan is published with its own data and error, so every update delivers
                // its own pair.
                CardScanTask.this.publishProgress(data, error);
            }
        });
    }

    @Override
    protected void onProgressUpdate(Object... scan) {
        if (this.callbacks != null) {
            this.callbacks.onScanned((ContactNoteData) scan[0], (BizCardError) scan[1]);
        }
    }

    @Override
    protected void onPostExecute(CardScanNoteBuilder.ScanResult result) {
        if (this.callbacks != null) {
            this.callbacks.onContactNote(result.getData(), result.getWarning());
        }
    }
}
