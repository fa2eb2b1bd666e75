/*
 * Logs an error with its stack trace when an app-indexing update for one note fails, naming the
 * guid and url given at construction so the log shows which item failed.
 */
package com.evernote.util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class AppIndexFailureListener implements OnFailureListener {

    final String guid;
    final String url;

    AppIndexFailureListener(AppIndexHelper.AppIndexerImpl task, String guid, String url) {
        this.guid = guid;
        this.url = url;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppIndexHelper.log.error(new StringBuilder()
                        .append("update(): APPINDEX: Error when indexing: ")
                        .append(guid)
                        .append(", url: ")
                        .append(url)
                        .toString(),
                e);
    }
}
