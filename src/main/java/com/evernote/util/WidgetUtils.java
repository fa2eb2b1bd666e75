package com.evernote.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.widget.WidgetSettingsValues;

/**
 * Helpers of the home-screen widgets: whose account a widget shows, the app icon they use, and
 * the thumbnail of a note.
 */
public final class WidgetUtils {

    /** Widget id used when an intent names no widget. */
    public static final int DEFAULT_WIDGET_ID = -1;

    private WidgetUtils() {
    }

    /** The first image resource of a note, whose hash names its thumbnail. */
    public static class ThumbnailInfo {
        public final String resourceHash;
        public final String mime;

        ThumbnailInfo(String resourceHash, String mime) {
            this.resourceHash = resourceHash;
            this.mime = mime;
        }
    }

    /** The note's first image resource; resourceHash is null when the note has none. */
    public static ThumbnailInfo getThumbnailInfo(BaseAccount account, boolean linked, String noteGuid) {
        if (account == null || noteGuid == null) {
            return new ThumbnailInfo(null, null);
        }
        try {
            SQLiteOpenHelper helper = account.getDatabase();
            if (helper == null) {
                return new ThumbnailInfo(null, null);
            }
            try (Cursor c = helper.getReadableDatabase().query(linked ? "linked_resources" : "resources",
                    new String[]{"hex(hash)", "mime"}, "note_guid=? AND mime LIKE 'image/%'",
                    new String[]{noteGuid}, null, null, null, "1")) {
                if (c != null && c.moveToFirst()) {
                    return new ThumbnailInfo(c.getString(0).toLowerCase(java.util.Locale.US), c.getString(1));
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return new ThumbnailInfo(null, null);
    }

    /** True when the widget's account is signed in. */
    public static boolean hasLoggedInAccount(WidgetSettingsValues settings) {
        return settings != null && settings.account != null && settings.account.isLoggedIn();
    }

    /** A widget whose account is not signed in any more shows nothing but the sign-in hint. */
    public static boolean shouldBlockWidget(WidgetSettingsValues values) {
        return !hasLoggedInAccount(values);
    }

    /** Opens the app, so the user can sign in again for the widget. */
    public static PendingIntent createNotPlacedToast() {
        Context context = Evernote.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        return PendingIntent.getActivity(context, 0, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Finishes the activity when the intent is for an account that is not the active one;
     * returns true when it did.
     */
    public static boolean finishIfNotOwnedByCurrentUser(Intent intent, Activity activity) {
        BaseAccount requested = AppComponents.accountManager().getAccountFromIntent(intent);
        BaseAccount active = AppComponents.accountManager().getActiveAccount();
        if (requested == null || active == null || requested.getUserId() == active.getUserId()) {
            return false;
        }
        activity.finish();
        return true;
    }

    public static Drawable getWidgetAppIcon2(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * The stand-in widget (shown before an account exists) is enabled only while no account is
     * signed in.
     */
    public static void checkStubWidgetEnabled(Context context) {
        ComponentName stub = new ComponentName(context, "com.evernote.widget.EvernoteStubWidgetProvider");
        int state = AppComponents.accountManager().hasLoggedInAccount()
                ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        try {
            context.getPackageManager().setComponentEnabledSetting(stub, state, PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException e) {
            // no stand-in widget declared in this build
        }
    }
}
