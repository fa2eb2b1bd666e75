package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import g2.g_2;
import h2.d_2;

import java.io.ByteArrayOutputStream;

/**
 * Receives the loaded share image and sends the card, using the default thumbnail when needed.
 */
class ThumbnailTarget extends g_2 {
    private final WeChatMiniProgramShare share;
    private final WeChatMiniProgramPreShareBean bean;

    ThumbnailTarget(WeChatMiniProgramShare share, WeChatMiniProgramPreShareBean bean) {
        this.share = share;
        this.bean = bean;
    }


    @Override
    public void d(@Nullable Drawable errorDrawable) {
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
    public void j(@NonNull Object resource, @Nullable d_2 transition) {
        Drawable drawable = (Drawable) resource;
        try {
            this.share.dismissProgress();
            if (!(this.share.context == null || ((Activity) this.share.context).isDestroyed())) {
                // Assumes the drawable is a BitmapDrawable; anything else throws and is reported
                // as a failure.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                // Images over 128 KiB (131072 bytes) are replaced by the default thumbnail. The
                // loaded bitmap is recycled only on this path.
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
}
