/*
 * Given a preview, the task shrinks it to fit the tray size and stores it under the image's tray
 * key. Without a preview, it asks the cache to load the image at the tray size under that key.
 * Both paths use the same key, so the tray sees one entry either way.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;

/**
 * Puts the tray thumbnail of an image into the bitmap cache: the auto capture's document preview
 * when there is one, else the image scaled to the tray size. The result is null when no
 * thumbnail could be made.
 */
public class CreateTrayBitmapTask extends MagicImageTask<CreateTrayBitmapTask.Result> {

    @Nullable
    private final Bitmap mPreview;

    public CreateTrayBitmapTask(@NonNull MagicImage image, @Nullable Bitmap preview) {
        super(image.getId());
        mPreview = preview;
    }

    @Override
    protected Result execute() {
        MagicImage image = getImage(mImageId);
        MagicCacheKey key = MagicCacheKey.fromTray(image);
        int size = MagicBitmapCache.instance().getTraySize(Evernote.getAppContext());
        Bitmap bitmap;
        if (mPreview != null) {
            // The scale is the tray size over the preview's longer side, capped at 1 so small
            // previews are never enlarged; Math.max(1, ...) avoids dividing by zero. With a tray
            // size of 200 and a 1000x500 preview the scale is 0.2, giving 200x100.
            float scale = Math.min(1f, size / (float) Math.max(1, Math.max(mPreview.getWidth(), mPreview.getHeight())));
            // Each rounded side is kept at least 1, so a very thin preview never gets a zero side.
            // With no shrinking needed, the preview itself is cached.
            bitmap = scale < 1f
                    ? Bitmap.createScaledBitmap(mPreview, Math.max(1, Math.round(mPreview.getWidth() * scale)),
                    Math.max(1, Math.round(mPreview.getHeight() * scale)), true)
                    : mPreview;
            MagicBitmapCache.instance().getCache().putBitmap(key, true, bitmap);
        } else {
            // The loaded bitmap may be null, which makes the whole result null.
            bitmap = MagicBitmapCache.instance().getCache().loadBitmap(key, true, image, size, size);
        }
        return bitmap == null ? null : new Result(image, bitmap);
    }

    public static final class Result {
        private final MagicImage mMagicImage;
        private final Bitmap mBitmap;

        Result(MagicImage magicImage, Bitmap bitmap) {
            mMagicImage = magicImage;
            mBitmap = bitmap;
        }

        public MagicImage getMagicImage() {
            return mMagicImage;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
