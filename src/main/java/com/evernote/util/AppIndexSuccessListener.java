/*
 * Counterpart to the failure listener: when an app-indexing update succeeds, it logs the note guid
 * and url, but only while AppIndexHelper reports verbose logging.
 */
package com.evernote.util;

import com.google.android.gms.tasks.OnSuccessListener;

class AppIndexSuccessListener implements OnSuccessListener<Void> {

    final String guid;
    final String url;

    AppIndexSuccessListener(AppIndexHelper.AppIndexerImpl task, String guid, String url) {
        this.guid = guid;
        this.url = url;
    }

    @Override
    public void onSuccess(Void o) {
        if (AppIndexHelper.isVerboseLogging()) {
            AppIndexHelper.log.info("update(): APPINDEX: Successfully indexed: " + guid + ", url: " + url, null);
        }
    }
}
