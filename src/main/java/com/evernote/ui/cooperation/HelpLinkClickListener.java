/*
 * Click handler that opens a fixed help article in the app's web activity, building the intent
 * from the list fragment's host activity and starting it from that same activity.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.ui.WebActivity;

class HelpLinkClickListener implements View.OnClickListener {
    final CooperationSpaceListFragment fragment;

    HelpLinkClickListener(CooperationSpaceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String s = "https://help.example/hc/articles/134591";
        Intent intent = WebActivity.createBasicIntent(fragment.mActivity, Uri.parse(s));
        fragment.mActivity.startActivity(intent);
    }
}
