/*
 * Builds and reads the intents that widgets use to launch the app and to refresh themselves. A
 * widget's id travels in the intent data: setWidgetIdData and the launch intent put it in the URI
 * path, and getWidgetIdFromIntent reads it back from the last path segment.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evernote.common.util.AppInstaller;
import com.evernote.ui.HomeActivity;
import com.evernote.util.CrashReporter;
import com.evernote.util.WidgetUtils;

import app.util2.Utils;

public class PendingIntentUtils {
    public static void setWidgetIdData(Intent intent, int widgetId) {
        // Data takes part in Intent.filterEquals, so each widget gets its own pending intent; id
        // 42 gives "mWidgetId/42", whose last path segment "42" getWidgetIdFromIntent parses back
        // to 42.
        intent.setData(Uri.parse("mWidgetId/" + widgetId));
    }

    public static PendingIntent getLaunchEvernotePendingIntent2(Context context, WidgetSettingsValues values) {
        // A blocked widget gets the pending intent from createNotPlacedToast instead of a launch.
        if (WidgetUtils.shouldBlockWidget(values)) {
            return WidgetUtils.createNotPlacedToast();
        }

        AppInstaller.EvernoteApp app = AppInstaller.EvernoteApp.EVERNOTE;
        AppInstaller.prepareApp(context, app);
        String packageName = app.getPackageName();
        if (packageName == null) {
            CrashReporter.reportException(new Exception("getLaunchEvernotePendingIntent() is getting a null package name. This should not be possible"));
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launcher intent for the package, HomeActivity is opened directly.
        if (intent == null) {
            CrashReporter.reportException(new Exception("getLaunchEvernotePendingIntent() is getting a null launch intent."));
            intent = new Intent(context, HomeActivity.class);
        }

        // The activity starts from outside any activity, hence the new task flag; the widget id in
        // the data also keeps this intent distinct per widget under request code 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("SOURCE_APP", AppInstaller.EvernoteApp.EVERNOTE_WIDGET.name())
                .setData(ContentUris.withAppendedId(Uri.EMPTY, values.widgetId));

        return PendingIntent.getActivity(context, 0, intent, Utils.pendingIntentFlags(0, true));
    }

    public static int getWidgetIdFromIntent(Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            String lastSegment = data.getLastPathSegment();

            try {
                int widgetId = Integer.parseInt(lastSegment);
                return widgetId;
            } catch (Exception e) {
                Log.e("PendingIntentUtils", "error getting mWidgetId", e);
            }
        }

        // -1 means no data, or a last segment that is not an integer.
        return -1;
    }


    public static Intent createUpdateIntent(Context context, Class clazz) {
        Intent intent = null;
        String action = null;
        if (clazz == EvernoteWidgetProvider.class) {
            action = "EvernoteWidgetProvider.ACTION_UPDATE";
        } else if (clazz == EvernoteWidgetListProvider.class) {
            action = EvernoteWidgetListProvider.ACTION_UPDATE;
        }

        if (action != null) {
            intent = new Intent(action);
            intent.setClass(context, clazz);

        }

        // Null for any class other than the two widget providers.
        return intent;
    }
}
