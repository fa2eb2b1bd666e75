package com.evernote.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The quick-action bar widget. Its settings live in {@link WidgetSettingsCache} and are
 * dropped when the widget is removed.
 */
public class EvernoteWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            WidgetSettingsCache.deleteSettings(context, widgetId);
        }
    }
}
