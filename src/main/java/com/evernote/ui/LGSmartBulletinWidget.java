package com.evernote.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obnevio.evertask.R;

/**
 * The app's panel for LG's "Smart Bulletin" home screen (an app widget). The application disables
 * this component on every device not made by LG (Evernote.java). The panel shows the app's name
 * and opens the app when tapped.
 */
public class LGSmartBulletinWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent open = new Intent(context, HomeActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tap = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
            views.setTextViewText(android.R.id.text1, context.getString(R.string.app_name));
            views.setOnClickPendingIntent(android.R.id.text1, tap);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
