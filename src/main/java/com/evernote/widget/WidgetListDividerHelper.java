package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.evertask.R;

/**
 * Shows the divider under every row of a widget list except the last one.
 */
class WidgetListDividerHelper {

    private final WidgetListRemoteViewsFactory.ViewFactoryDelegate mList;

    WidgetListDividerHelper(WidgetListRemoteViewsFactory.ViewFactoryDelegate list) {
        mList = list;
    }

    void updateDividerVisibility(int position, RemoteViews views) {
        boolean last = position >= mList.getCount() - 1;
        views.setViewVisibility(R.id.widget_list_divider, last ? View.GONE : View.VISIBLE);
    }
}
