/*
 * Runs widget redraws in background jobs. Each job names a cause and may name one widget, and
 * every targeted widget gets its frame rebuilt from its cached settings; some causes also reload
 * its list. The service also owns the per-widget load results, which the list delegate writes and
 * the provider reads when it chooses between list and empty view.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

/**
 * Background work for the list widget: redraws a widget's frame after its settings changed, after
 * its list failed to load, came back empty, or needs its rows reloaded. The cause arrives in
 * "CAUSE_OF_UPDATE" and the widget in "WIDGET_ID" (all widgets when absent).
 */
public class EvernoteWidgetListService extends EvernoteJobIntentService {

    protected static final Logger2 log = Logger2.forClass(EvernoteWidgetListService.class);

    public static final String EXTRA_CAUSE = "CAUSE_OF_UPDATE";
    public static final String EXTRA_WIDGET_ID = "WIDGET_ID";
    public static final String CAUSE_SETTINGS_CHANGED = "com.evernote.WIDGET_SETTINGS_CHANGED";
    public static final String CAUSE_LIST_ERROR = "ACTION_WIDGET_LIST_ERROR";
    public static final String CAUSE_NO_NOTES = "ACTION_WIDGET_NO_NOTES";
    public static final String CAUSE_UPDATE_LIST_VIEW = "ACTION_UPDATE_LIST_VIEW";

    /** What the last load of a widget's list found; kept per widget while the process lives. */
    public static class TransientInfo {
        public boolean loadFailed;
        public boolean empty;
    }

    /**
     * Keyed by widget id and guarded by locking the map itself; callers get the shared entry and
     * change its flags outside the lock.
     */
    private static final Map<Integer, TransientInfo> sTransientInfo = new HashMap<>();

    public static TransientInfo getTransientInfo(int widgetId) {
        synchronized (sTransientInfo) {
            TransientInfo info = sTransientInfo.get(widgetId);
            if (info == null) {
                info = new TransientInfo();
                sTransientInfo.put(widgetId, info);
            }
            return info;
        }
    }

    public static void removeTransientInfo(int widgetId) {
        synchronized (sTransientInfo) {
            sTransientInfo.remove(widgetId);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String cause = intent.getStringExtra(EXTRA_CAUSE);
        // A job without a widget id gets the invalid id, which here means every placed list
        // widget.
        int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        log.debug("onHandleWork cause=" + cause + " widgetId=" + widgetId, null);

        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids;
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            ids = new int[]{widgetId};
        } else {
            ids = manager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetListProvider.class));
        }
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            if (CAUSE_SETTINGS_CHANGED.equals(cause)) {
                // Changed settings drop the old load result, so the frame is drawn with default
                // flags until the list loads again.
                removeTransientInfo(id);
            }
            // Any sender can force a list reload with this boolean extra, whatever the cause.
            updateWidget(context, manager, id, cause, intent.getBooleanExtra("EXTRA_NOTIFY_DATA_CHANGED", false));
        }
    }

    private void updateWidget(Context context, AppWidgetManager manager, int widgetId, String cause,
                              boolean notifyDataChanged) {
        WidgetSettingsValues settings = WidgetSettingsCache.getSettings(context, widgetId);
        // A widget with no cached settings is logged and skipped.
        if (settings == null) {
            log.error("updateWidget: no settings for widget " + widgetId, null);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
        EvernoteWidgetListProvider.updateListLayout(context, views, settings);
        // A partial update merges these views into the widget's current ones, so whatever these
        // views do not set stays as it was.
        manager.partiallyUpdateAppWidget(widgetId, views);
        // Only a settings change, a list-view update or the extra reloads the rows;
        // CAUSE_LIST_ERROR and CAUSE_NO_NOTES change just the frame.
        if (notifyDataChanged || CAUSE_UPDATE_LIST_VIEW.equals(cause) || CAUSE_SETTINGS_CHANGED.equals(cause)) {
            manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list);
        }
    }
}
