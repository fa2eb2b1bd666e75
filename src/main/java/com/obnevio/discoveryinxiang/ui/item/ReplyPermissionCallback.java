/*
 * Handles the response to a reply-permission toggle. On success it flips the note's isRepliable
 * flag and swaps the switch icon, choosing the enabled or disabled image by the new state and the
 * Chinese or English version by language. A failure leaves both unchanged.
 */
package com.obnevio.discoveryinxiang.ui.item;

import com.evernote.util.LocaleUtils;
import com.obnevio.evertask.R;

import httpcallback.JsonCallback;

class ReplyPermissionCallback extends JsonCallback {
    final CommentSwitchClickListener listener;

    ReplyPermissionCallback(CommentSwitchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String response) {
        listener.noteItem.isRepliable = !listener.noteItem.isRepliable;
        listener.holder.commentSwitch.setImageResource(listener.noteItem.isRepliable ?
                (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_enable : R.drawable.everhub_item_comment_enable_eng) :
                (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_disable : R.drawable.everhub_item_comment_disable_eng));
    }

    @Override
    public void onFailure(int code, String response) {

    }
}
