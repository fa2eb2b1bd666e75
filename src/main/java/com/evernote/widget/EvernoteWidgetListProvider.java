/*
 * Reacts to broadcasts for the list widget. Updates become one background job per widget, handled
 * by EvernoteWidgetListService, and removing a widget forgets its saved settings and its last load
 * result. updateListLayout is what that service calls to fill the frame, showing either the list
 * or the empty view from the stored load result.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evernote.android.service.EvernoteJobIntentService;
import com.obnevio.evertask.R;

/**
 * The note-list home-screen widget. Its frame shows the list's title and, depending on the last
 * load (see {@link EvernoteWidgetListService.TransientInfo}), the list, an empty view or a
 * loading view.
 */
public class EvernoteWidgetListProvider extends AppWidgetProvider {

    /** Asks the provider to refresh all of its widgets (PendingIntentUtils.createUpdateIntent). */
    public static final String ACTION_UPDATE = "EvernoteWidgetListProvider.ACTION_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's own refresh broadcast is handled here and not passed on, since the superclass
        // only dispatches the standard widget actions.
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetListProvider.class));
            // With no list widgets placed there is nothing to refresh.
            if (ids != null && ids.length > 0) {
                onUpdate(context, manager, ids);
            }
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Intent intent = new Intent(Intent.ACTION_RUN)
                    .putExtra(EvernoteWidgetListService.EXTRA_CAUSE, EvernoteWidgetListService.CAUSE_UPDATE_LIST_VIEW)
                    .putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName())
                    .putExtra(EvernoteWidgetListService.EXTRA_WIDGET_ID, widgetId);
            // Each job carries its own widget id, so the service redraws only that widget and, for
            // this cause, also asks its list to reload its rows.
            EvernoteJobIntentService.enqueueWork(context, EvernoteWidgetListService.class, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            WidgetSettingsCache.deleteSettings(context, widgetId);
            EvernoteWidgetListService.removeTransientInfo(widgetId);
        }
    }

    /**
     * Fills the widget frame: the title, and which of list, empty view or loading view shows.
     */
    public static void updateListLayout(Context context, RemoteViews views, WidgetSettingsValues settings) {
        String title = settings.filterByNotebookName;
        // A null or empty notebook name falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        views.setTextViewText(R.id.title, title);

        // A missing entry is created with both flags false, so a widget that has not loaded yet
        // shows its list.
        EvernoteWidgetListService.TransientInfo info = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
        // A failed load and an empty result both show the empty view in place of the list.
        boolean showEmpty = info.loadFailed || info.empty;
        views.setViewVisibility(R.id.widget_list, showEmpty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.empty_view, showEmpty ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_list_divider, View.VISIBLE);
    }
}
