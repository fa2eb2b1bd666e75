/*
 * Rebuilds a scan result from already parsed ContactNoteData off the main thread using
 * rebuildResult. The resulting data and warning go to the ContactNoteCallback on the main thread;
 * without a callback the result is discarded.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

class ScanResultRebuildTask extends AsyncTask<Void, Void, CardScanNoteBuilder.ScanResult> {
    final CardScanNoteBuilder builder;
    final ContactNoteData data;
    final SocialSearchManager.ContactNoteCallback callback;

    ScanResultRebuildTask(CardScanNoteBuilder builder, ContactNoteData data, SocialSearchManager.ContactNoteCallback callback) {
        this.builder = builder;
        this.data = data;
        this.callback = callback;
    }

    @Override
    protected CardScanNoteBuilder.ScanResult doInBackground(Void... voids) {
        return this.builder.rebuildResult(this.data);
    }

    @Override
    protected void onPostExecute(CardScanNoteBuilder.ScanResult result) {
        if (this.callback != null) {
            this.callback.onContactNote(result.getData(), result.getWarning());
        }

    }
}
