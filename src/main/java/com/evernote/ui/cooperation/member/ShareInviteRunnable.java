/*
 * Runs on the UI thread once ShareLinkCallback receives a share link, turning args[0] into a
 * titled share message and handing it to ShareDispatcher for the chosen channel. The nickname
 * comes from the link's own query string, and the title, description and channel tag depend on the
 * channel.
 */
package com.evernote.ui.cooperation.member;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlQueryUtils;
import com.obnevio.evertask.R;

import app.share.ShareChannel;
import nl.ShareDispatcher;
import text.StringBuilderHelper;

import java.util.LinkedHashMap;

class ShareInviteRunnable implements Runnable {
    final ShareLinkCallback callback;
    final Object[] args;

    ShareInviteRunnable(ShareLinkCallback callback, Object[] args) {
        this.callback = callback;
        this.args = args;
    }

    @Override
    public void run() {
        // The copy-link toast and the dialog removal happen before args is checked, so they occur
        // even when no link arrived.
        if (callback.fragment.copyLinkIfNeeded(callback.shareChannel)) {
            ToastUtils.showShortMessage(R.string.profile_get_link_success);
        }
        callback.fragment.betterRemoveAllDialogs();
        // No args or an empty URL means nothing is shared; the dialogs are already gone by then.
        if (args.length > 0) {
            String shareUrl = args[0].toString();
            String spaceName = "";
            if (callback.fragment.getArguments() != null) {
                spaceName = callback.fragment.getArguments().getString("EXTRA_SPACE_NAME");
            }
            callback.fragment.getAccount();
            Activity activity = callback.fragment.mActivity;
            ShareChannel channel = callback.shareChannel;
            PluralFormatter plurals = callback.fragment.plurals;
            if (!TextUtils.isEmpty(shareUrl)) {
                String nickname;
                try {
                    // Any failure in parsing the query or in the casts falls back to the generic
                    // invite text, as does a missing nickname parameter.
                    String name = (String) ((LinkedHashMap) UrlQueryUtils.parseQuery(Uri.parse(shareUrl), false))
                            .get("nickname");
                    // A 35-character nickname keeps its first 30 characters plus "...", 33 in all.
                    if (name == null) {
                        nickname = activity.getString(R.string.profile_invite_to_share_your_friend);
                    } else {
                        // long nicknames are cut to 30 characters
                        nickname = name.length() > 30 ? name.substring(0, 30) + "..." : name;
                    }
                } catch (Exception e) {
                    nickname = activity.getString(R.string.profile_invite_to_share_your_friend);
                }
                String title = activity.getString(R.string.cspace_share_invite);
                String description = androidx.appcompat.widget.b_2.builderOf(nickname, " ")
                        .append(activity.getString(R.string.cspace_share_invite_desc)).toString();
                // Email replaces both title and description, filling N with the space name or an
                // empty string; SMS replaces only the description; other channels keep the
                // defaults.
                if (channel == ShareChannel.Email) {
                    title = activity.getString(R.string.cspace_share_invite_email);
                    description = StringBuilderHelper.newBuilder(nickname)
                            .append(plurals.format(R.string.cspace_share_invite_desc_email, "N",
                            !TextUtils.isEmpty(spaceName) ? spaceName : "")).toString();
                } else if (channel == ShareChannel.SMS) {
                    description = activity.getString(R.string.cspace_share_invite_desc_sms);
                }
                // A channel tag is appended, e.g. WECHAT gives shareUrl followed by
                // "&channel=wechat"; channels not listed get "unknown".
                String link = androidx.appcompat.widget.b_2.builderOf(shareUrl, "&channel=")
                        .append(channel == ShareChannel.WECHAT ? "wechat"
                        : channel == ShareChannel.QQ ? "qq"
                        : channel == ShareChannel.WEIBO ? "weibo"
                        : channel == ShareChannel.CopyLink ? "copylink"
                        : channel == ShareChannel.Email ? "email"
                        : channel == ShareChannel.SMS ? "sms" : "unknown").toString();
                ShareDispatcher.getInstance().share(activity, channel, new ShareInfo(title, description, link));
            }
        }
    }
}
