package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a card scan off the UI thread; interim results are reported through onScanned and the final
 * one through onContactNote on the same callbacks object.
 */
class CardScanManager$1 extends AsyncTask<Void, Void, CardScanNoteBuilder.ScanResult> {
    // Interim scans queued by the worker thread, one per publishProgress() call
    private final ConcurrentLinkedQueue<Object[]> pending = new ConcurrentLinkedQueue<>();
    // Interim scan being delivered on the UI thread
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
                // Each scan is queued as a pair so that every update delivers its own data
                // and error.
                CardScanManager$1.this.pending.add(new Object[]{data, error});
                CardScanManager$1.this.publishProgress(new Void[0]);
            }
        });
    }

    @Override
    protected void onProgressUpdate(Void... voids) {
        // The callbacks object is cast to two different interfaces, so it must implement both
        // ScanCallback and ContactNoteCallback.
        Object[] scan = this.pending.poll();
        if (this.callbacks != null && scan != null) {
            this.data = (ContactNoteData) scan[0];
            this.error = (BizCardError) scan[1];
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
