/*
 * Opens a getting-started guide in WebActivity from the post-it settings screen, after a network
 * check and a tracking event. With no network it only shows a toast and starts nothing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class GettingStartedClickListener implements View.OnClickListener {
    final PostItSettingsActivity activity;

    GettingStartedClickListener(PostItSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (DisplayUtils.isNetworkUnreachable(this.activity)) {
            ToastUtils.show(this.activity.getResources().getString(R.string.network_is_unreachable), 1);
        } else {
            PostItSettingsActivity.LOGGER.info("postit: getting started", (Throwable)null);
            Tracker.trackEventWithValue("account", "post_it_settings", "click_getting_started", 0L);
            Intent intent = new Intent();
            intent.setClass(this.activity, WebActivity.class);
            // The account's own service URL is preferred, with the guide path appended to it. A
            // fixed help page is used only when the account info has no service URL.
            if (this.activity.getAccount().getInfo().hasServiceUrl()) {
                intent.setData(Uri.parse(this.activity.getAccount().getInfo().getServiceUrl() + "/partner/postitbrand/guide/"));
            } else {
                intent.setData(Uri.parse("https://help.notesapp.example/hc/articles/209129077?layout=tight"));
            }

            this.activity.startActivity(intent);
        }
    }
}
