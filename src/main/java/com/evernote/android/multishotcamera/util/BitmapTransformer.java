package com.evernote.android.multishotcamera.util;

import android.graphics.Rect;

import imaging.CachedBitmapSize;
import imaging.ImageFormat;

/**
 * This class collects transformation actions like crop and rotation to perform on an image,
 * and performs them when {@link #apply(ImageFormat)} is called.
 * <p/>
 * For example, if you combine a center-crop with a 90° rotation, it only rotates the cropped part.
 */
public class BitmapTransformer {

    private final CachedBitmapSize mWrapper;
    private int mRotateDegrees;
    private boolean mCompress;
    private Rect mCropRect;
    private Flip mFlip;

    /**
     * Centered square of side min(w, h); for 4000x3000 the side is 3000, x is 500 and y is 0,
     * giving the rect (500, 0, 3500, 3000).
     */
    private static Rect getSquareCenter(int w, int h) {
        int side = Math.min(w, h);

        int x = (w - side) / 2;
        int y = (h - side) / 2;
        return new Rect(x, y, x + side, y + side);
    }

    /**
     * @param wrapper the {@link CachedBitmapSize} instance of the image to transform
     */
    public BitmapTransformer(CachedBitmapSize wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Rotates the image.
     *
     * @param degrees in degrees
     *
     * @return this
     */
    public BitmapTransformer rotate(int degrees) {
        mRotateDegrees = degrees;
        return this;
    }

    /**
     * Horizontally or vertically flip the image
     *
     * @param vertical flip vertically, otherwise horizontally
     *
     * @return this
     */
    public BitmapTransformer flip(boolean vertical) {
        mFlip = vertical ? Flip.VERTICAL : Flip.HORIZONTAL;
        return this;
    }

    /**
     * Crops and compresses an image if configured.
     *
     * @param outType the output type, which can be different to the input type
     *
     * @return the final cropped and potentially rotated result
     */
    public CachedBitmapSize apply(ImageFormat outType) {
        CachedBitmapSize cachedBitmapSize = mWrapper;
        if (mCropRect != null) {
            // Crops first and to RGBA, so rotation and flip work only on the cropped part and
            // never on a lossy intermediate.
            cachedBitmapSize = BitmapUtil.crop(cachedBitmapSize, mCropRect, ImageFormat.RGBA);
        }

        if (mRotateDegrees != 0) {
            if (mFlip == null) {
                cachedBitmapSize = BitmapUtil.rotateImage(cachedBitmapSize, mRotateDegrees, outType);
            } else {
                // intermediate result, the flip below converts to the output type
                cachedBitmapSize = BitmapUtil.rotateImage(cachedBitmapSize, mRotateDegrees, ImageFormat.RGBA);
            }
        }

        if (mFlip != null) {
            cachedBitmapSize = BitmapUtil.flipImage(cachedBitmapSize, mFlip.equals(Flip.VERTICAL), outType);
        }

        // Rotation and flip already run the image through the engine, which re-encodes it, so
        // compressing again would only duplicate work.
        if (mCompress && mFlip == null && mRotateDegrees == 0) {
            // only needed if neither rotation nor flip processed the image already
            cachedBitmapSize = BitmapUtil.compress(cachedBitmapSize, outType);
        }

        // The last step may already produce outType; otherwise, as after a crop alone, a final
        // conversion is needed.
        if (cachedBitmapSize.getFormat().equals(outType)) {
            return cachedBitmapSize;
        } else {
            return BitmapUtil.convertTo(cachedBitmapSize, outType);
        }
    }

    /**
     * Set this flag to compress the image, only takes effect if no rotation or flip is applied
     *
     * @return this
     */
    public BitmapTransformer compress() {
        mCompress = true;
        return this;
    }

    /**
     * Crops the image to the given rectangle
     *
     * @param cropRect cropping rectangle
     *
     * @return this
     */
    public BitmapTransformer crop(Rect cropRect) {
        mCropRect = cropRect;
        return this;
    }

    /**
     * Crops the image from the center to the smaller of width and height
     *
     * @return this
     */
    public BitmapTransformer cropSquare() {
        // Uses the size of the untransformed image, since the crop is applied before rotation.
        return crop(getSquareCenter(mWrapper.getWidth(), mWrapper.getHeight()));
    }

    private enum Flip {
        VERTICAL,
        HORIZONTAL
    }
}
