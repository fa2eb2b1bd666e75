/*
 * Click handler for the last page's later button: it finishes the activity hosting the given
 * fragment, then records a widget FLE tracking event.
 */
package com.evernote.ui.widgetfle;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class LaterClickListener implements View.OnClickListener {
    final WidgetFleFragment fragment;

    LaterClickListener(WidgetFleFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.finish();
        Tracker.trackEvent("widget", "FLE", "widget_fle_later_button");
    }
}
