/*
 * Receives the thumbnail that Glide loads for a mini program card and sends the card to WeChat
 * when the load ends. It attaches the image as PNG bytes when they are small enough and the
 * bundled default thumbnail otherwise. Both the failure path and the success path first dismiss
 * the progress dialog and skip sending if the activity is gone. Any exception becomes the generic
 * failure toast through reportError.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;

class ThumbnailTarget extends CustomTarget<Drawable> {
    private final WeChatMiniProgramShare share;
    private final WeChatMiniProgramPreShareBean bean;

    ThumbnailTarget(WeChatMiniProgramShare share, WeChatMiniProgramPreShareBean bean) {
        this.share = share;
        this.bean = bean;
    }


    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        try {
            this.share.dismissProgress();
            if (!(this.share.context == null || ((Activity) this.share.context).isDestroyed())) {
                this.share.sendToWeChat(this.bean, this.share.getDefaultThumbnail());
            }
        } catch (Exception e) {
            WeChatMiniProgramShare.reportError(this.share, e.toString());
        }
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable drawable = resource;
        try {
            this.share.dismissProgress();
            if (!(this.share.context == null || ((Activity) this.share.context).isDestroyed())) {
                // The cast requires a BitmapDrawable. Any other drawable type throws, and the
                // catch reports it as a failure.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                // The limit is 131072 bytes (128 KiB). A PNG of, for example, 200000 bytes is
                // dropped and the default thumbnail is sent in its place.
                if (bytes.toByteArray().length > 131072) {
                    bitmap.recycle();
                    this.share.sendToWeChat(this.bean, this.share.getDefaultThumbnail());
                    return;
                }
                this.share.sendToWeChat(this.bean, bytes.toByteArray());
            }
        } catch (Exception e) {
            WeChatMiniProgramShare.reportError(this.share, e.toString());
        }
    }

    /** The image is released; the card was already sent, so nothing holds it. */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
