package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;

/**
 * Loads an image's bitmap (in its current mode and rotation) at least at the given size into the
 * bitmap cache, so the gallery can show it at once.
 */
public class CreateBitmapTask extends MagicImageTask<CreateBitmapTask.Result> {

    private final int mWidth;
    private final int mHeight;

    public CreateBitmapTask(@NonNull MagicImage image, int width, int height) {
        super(image.getId());
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected Result execute() {
        MagicImage image = getImage(mImageId);
        Bitmap bitmap = MagicBitmapCache.instance().getCache().getBitmap(image, mWidth, mHeight);
        return new Result(image, bitmap);
    }

    public static final class Result {
        private final MagicImage mImage;
        @Nullable
        private final Bitmap mBitmap;

        Result(MagicImage image, @Nullable Bitmap bitmap) {
            mImage = image;
            mBitmap = bitmap;
        }

        public MagicImage getImage() {
            return mImage;
        }

        @Nullable
        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
