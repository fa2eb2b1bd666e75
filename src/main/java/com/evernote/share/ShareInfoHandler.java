/*
 * Handles the promotion sharing response for PromotionShareDialogFragment. onSuccess parses the
 * result object into the fragment's shareInfo. When there is an icon URL, it loads the icon
 * through Glide into a ThumbnailTarget, which sends the share once the image arrives; otherwise it
 * sends the share at once.
 */
package com.evernote.share;

import android.app.Activity;
import android.text.TextUtils;

import app.share.ShareChannel;

import com.bumptech.glide.Glide;
import com.evernote.share.model.ShareInfo;
import com.google.gson.Gson;

import httpcallback.JsonCallback;

import nl.ShareDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

class ShareInfoHandler extends JsonCallback {
    final PromotionShareDialogFragment fragment;
    final ShareChannel channel;
    final Activity activity;

    ShareInfoHandler(PromotionShareDialogFragment fragment, ShareChannel channel, Activity activity) {
        this.fragment = fragment;
        this.channel = channel;
        this.activity = activity;
    }

    /**
     * Failures are ignored, so nothing is shared.
     */
    @Override
    public void onFailure(int status, String data) {

    }

    @Override
    public void onSuccess(int status, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "result" object throws JSONException here, which the JSONException
            // catch covers.
            fragment.shareInfo = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), ShareInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a ShareInfo on the fragment, nothing is shared.
        if (fragment.shareInfo == null) return;
        String imageUrl = fragment.shareInfo.promotionShareIcon;
        if (!TextUtils.isEmpty(imageUrl)) {
            // The icon is loaded with the dialog root view's context, and the share is sent later
            // from ThumbnailTarget.
            Glide.with(fragment.rootView.getContext())
                    .load(imageUrl)
                    .into(new ThumbnailTarget(this));
        } else {
            ShareDispatcher.getInstance().share(activity, channel, fragment.shareInfo);
        }

    }
}
