package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** App store links, e.g. to ask the user to rate the app. */
public final class MarketUtils {
    private MarketUtils() {
    }

    /** Apps the store links can point at; EVERNOTE is this app itself. */
    public enum EvernoteApp {
        EVERNOTE(null);

        private final String packageName;

        EvernoteApp(String packageName) {
            this.packageName = packageName;
        }

        /** The app's package name (this app's own package for EVERNOTE). */
        public String getPackageName(Context context) {
            return packageName != null ? packageName : context.getPackageName();
        }
    }

    /**
     * An intent that opens the app's page in the installed store app, or null when no store app
     * can handle it.
     */
    public static Intent getRateAppIntent(Context context, EvernoteApp app) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName(context)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
