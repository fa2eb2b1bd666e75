/*
 * Holds what every widget builder shares: the context, the widget's settings and a map of built
 * RemoteViews keyed by integer for subclasses to reuse; each check reads only those settings, and
 * the business and theme checks give false when the settings are null.
 */
package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.evernote.util.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWidgetBuilder {

    protected final Context context;
    protected WidgetSettingsValues settings;
    protected final Map<Integer, RemoteViews> remoteViewsCache = new HashMap<Integer, RemoteViews>();

    public AbstractWidgetBuilder(Context context, WidgetSettingsValues values) {
        this.context = context;
        this.settings = values;
    }

    public boolean isSettingsValid() {
        return WidgetUtils.hasLoggedInAccount(settings);
    }

    /**
     * The widget shows the business side of its account (the account belongs to a business).
     */
    protected boolean isBusinessWidget() {
        return settings != null && settings.account != null && settings.account.isBusinessAccount();
    }

    protected boolean isDarkTheme() {
        // Theme value 1 is the dark theme; any other value gives false.
        return settings != null && settings.theme == 1;
    }
}
