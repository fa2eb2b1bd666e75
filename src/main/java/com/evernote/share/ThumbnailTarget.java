/*
 * Receives the promotion icon loaded by Glide, stores it as PNG thumbnail bytes on the fragment's
 * ShareInfo, and then sends the share through ShareDispatcher. If the image load fails, it shares
 * without a thumbnail.
 */
package com.evernote.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.share.ShareChannel;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import nl.ShareDispatcher;

import java.io.ByteArrayOutputStream;

class ThumbnailTarget extends SimpleTarget {
    final ShareInfoHandler handler;

    ThumbnailTarget(ShareInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        ShareDispatcher.getInstance().share(handler.activity, handler.channel, handler.fragment.shareInfo);
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {

        // The loaded resource is cast to BitmapDrawable to reach its bitmap.
        BitmapDrawable drawable = (BitmapDrawable) resource;
        Bitmap originalBitmap = drawable.getBitmap();
        // scale down so the thumbnail stays around 64 KB
        if (originalBitmap.getByteCount() > 65536) {
            // Dividing both sides by the square root of byteCount/65536 divides the byte count by
            // that ratio squared. For example, a 512x512 bitmap of 1048576 bytes gives a ratio of
            // 4 and becomes 128x128, which is 65536 bytes.
            double ratio = Math.sqrt(originalBitmap.getByteCount() * 1.0d / 65536);
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() / ratio), (int) (originalBitmap.getHeight() / ratio), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG is lossless and ignores the quality argument, so the compressed size can differ from
        // the bitmap's byte count.
        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // For MOMENTS the thumbnail is attached only if the PNG is at most 65536 bytes, and
        // otherwise the share goes out without it. Other channels always get the bytes.
        if (handler.channel == ShareChannel.MOMENTS) {
            if (baos.toByteArray().length <= 65536) {
                handler.fragment.shareInfo.thumbData = baos.toByteArray();
            }
        } else {
            handler.fragment.shareInfo.thumbData = baos.toByteArray();
        }

        ShareDispatcher.getInstance().share(handler.activity, handler.channel, handler.fragment.shareInfo);
    }
}
