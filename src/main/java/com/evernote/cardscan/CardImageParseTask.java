/*
 * Resolves one card image URI on a background thread by passing the builder and URI to
 * CardScanNoteBuilder.lookupEntry. The resulting data and error then go to the optional
 * ScanCallback on the main thread.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardImageParseTask extends AsyncTask<Void, Void, CardScanNoteBuilder.ScanResult> {
    final CardScanNoteBuilder builder;
    final Uri uri;
    final CardScanNoteBuilder.ScanCallback callback;

    CardImageParseTask(CardScanNoteBuilder builder, Uri uri, CardScanNoteBuilder.ScanCallback callback) {
        this.builder = builder;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected CardScanNoteBuilder.ScanResult doInBackground(Void... voids) {
        return CardScanNoteBuilder.lookupEntry(this.builder, this.uri);
    }

    @Override
    protected void onPostExecute(CardScanNoteBuilder.ScanResult result) {
        if (this.callback != null) {
            this.callback.onScanned(result.getData(), result.getError());
        }

    }
}
