package com.evernote.util;

import be.SuccessCallback;

/**
 * Logs a successful app-index update for one note; the task passed to the constructor is not kept,
 * only the guid and url it reports.
 */
class AppIndexSuccessListener implements SuccessCallback {

    final String guid;
    final String url;

    AppIndexSuccessListener(AppIndexHelper.AppIndexerImpl task, String guid, String url) {
        this.guid = guid;
        this.url = url;
    }

    @Override
    public void onSuccess(Object o) {
        // The message is built only when verbose logging is on, so the success path costs nothing
        // otherwise.
        if (AppIndexHelper.isVerboseLogging()) {
            android.support.v4.media.a_2.w(new StringBuilder()
                            .append("update(): APPINDEX: Successfully indexed: ")
                            .append(guid)
                            .append(", url: "),
                    url, AppIndexHelper.log, null);
        }
    }
}
