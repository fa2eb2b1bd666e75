package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

/**
 * Runs a card scan off the UI thread; interim results are reported through onScanned and the final
 * one through onContactNote on the same callbacks object.
 */
class CardScanManager$1 extends AsyncTask<Void, Void, CardScanNoteBuilder.ScanResult> {
    // Latest interim scan, handed to the UI thread through publishProgress()
    private ContactNoteData data;
    private BizCardError error;
    final CardScanNoteBuilder builder;
    final Uri uri;
    final CardScanNoteBuilder.CardScanCallbacks callbacks;

    CardScanManager$1(CardScanNoteBuilder builder, Uri uri, CardScanNoteBuilder.CardScanCallbacks callback) {
        this.builder = builder;
        this.uri = uri;
        this.callbacks = callback;
    }

    @Override
    protected CardScanNoteBuilder.ScanResult doInBackground(Void... voids) {
        return this.builder.scanWithCallback(this.uri, new CardScanNoteBuilder.ScanCallback() {
            @Override
            public void onScanned(ContactNoteData data, BizCardError error) {
                // Both fields are written on the worker thread and read in onProgressUpdate, so a
                // later scan can overwrite them before an earlier update is delivered.
                CardScanManager$1.this.data = data;
                CardScanManager$1.this.error = error;
                CardScanManager$1.this.publishProgress(new Void[0]);
            }
        });
    }

    @Override
    protected void onProgressUpdate(Void... voids) {
        // The callbacks object is cast to two different interfaces, so it must implement both
        // ScanCallback and ContactNoteCallback.
        if (this.callbacks != null) {
            ((CardScanNoteBuilder.ScanCallback)this.callbacks).onScanned(this.data, this.error);
        }
    }

    @Override
    protected void onPostExecute(CardScanNoteBuilder.ScanResult result) {
        if (this.callbacks != null) {
            ((SocialSearchManager.ContactNoteCallback)this.callbacks).onContactNote(result.getData(), result.getWarning());
        }
    }
}
