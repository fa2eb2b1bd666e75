/*
 * Sends an unpublish request for one note when its button is tapped. It reads the account's auth
 * token and service URL, adds the note guid as a parameter and enqueues the request.
 * UnpublishCallback then uses this listener's holder and runnable fields once the server replies.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.util.AppComponents;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import httprequest.HttpRequestBuilder;

import util.ApiHelpers;

class UnpublishClickListener implements View.OnClickListener {
    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    /**
     * May be null; UnpublishCallback checks for null before posting it.
     */
    final Runnable runnable;

    UnpublishClickListener(PublicNoteViewHolder holder, NoteFeedsItem item, Runnable runnable) {
        this.holder = holder;
        this.item = item;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // If the account lookup throws, no request is sent.
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            // account info is unavailable, so no request is sent
            return;
        }
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth", authToken);
        // This request sends the guid as a plain parameter, not as a JSON body like the
        // reply-permission request.
        builder.addParam("noteGuid", item.noteGuid);
        builder.setUrl(AppComponents.accountManager().getAccount().getInfo().getServiceUrl()
            + "/third/discovery/client/restful/public/blog-note/unpublish");
        builder.enqueue(new UnpublishCallback(this));
    }
}
