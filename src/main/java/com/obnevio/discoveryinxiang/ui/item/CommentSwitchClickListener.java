/*
 * Turns replies on or off for one published note. On click it reads the current account's auth
 * token and builds a JSON permission request that asks for the opposite of the item's current
 * isRepliable state. It then enqueues the request to the account's service URL.
 * ReplyPermissionCallback handles the response by reading this listener's holder and noteItem
 * fields, so those fields stay package-visible and final.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;

import httprequest.HttpRequestBuilder;

import util.ApiHelpers;

class CommentSwitchClickListener implements View.OnClickListener {
    /**
     * ReplyPermissionCallback reads this to reach the switch icon after a successful request.
     */
    final PublicNoteViewHolder holder;
    final NoteFeedsItem noteItem;

    CommentSwitchClickListener(PublicNoteViewHolder holder, NoteFeedsItem item) {
        this.holder = holder;
        this.noteItem = item;
    }

    @Override
    public void onClick(View v) {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            // account info is unavailable, so no request is sent
            return;
        }

        SetReplyPermissionRequest request = new SetReplyPermissionRequest();
        request.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_NOTE.toString();
        request.permission.targetId = noteItem.noteGuid;
        // The requested level is the reverse of the current state: a repliable note asks for
        // NO_ACCESS and a non-repliable one asks for READ_AND_WRITE. isRepliable itself changes
        // only when the callback reports success.
        request.permission.permissionLevel = noteItem.isRepliable ?
                SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString() :
                SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString();
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth", authToken);
        builder.setContent(new Gson().toJson(request, SetReplyPermissionRequest.class));
        builder.setJson(true);
        // The account is looked up a second time here instead of being kept from the token step,
        // so a lookup that throws now would escape this method.
        builder.setUrl(AppComponents.accountManager().getAccount().getInfo().getServiceUrl()
                + "/third/discovery/client/restful/public/blog-reply/permission");
        builder.enqueue(new ReplyPermissionCallback(this));
    }
}
