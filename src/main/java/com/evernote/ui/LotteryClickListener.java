/*
 * Opens the note list lottery banner's URL and logs a promotion click event. A URL the deep link
 * handler supports becomes an in-app intent. Any other URL opens in a web activity built as a
 * cookie intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.deeplink.DeepLinkHandler;

import com.evernote.client.tracker.Tracker;

class LotteryClickListener implements View.OnClickListener
{
    final NoteListFragment.LotteryHolder holder;

    LotteryClickListener(NoteListFragment.LotteryHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL does nothing at all, and no event is logged.
        if(!TextUtils.isEmpty(holder.url)) {
            Intent intent;
            if(DeepLinkHandler.isSupportedUrl(holder.url)){
                intent = DeepLinkHandler.getIntentForDeepLink(holder.fragment.getAccount(), holder.fragment.getContext(), holder.url);
            } else {
                intent = WebActivity.createCookieIntent(holder.fragment.getContext(), Uri.parse(holder.url), true, true);
            }
            holder.fragment.startActivity(intent);

            // The event is logged only after an activity has been started.
            Tracker.logEvent("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }

    }
}
