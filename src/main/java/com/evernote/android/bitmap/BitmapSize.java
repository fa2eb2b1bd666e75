/*
 * Holds a pixel width and height as an unchangeable value that compares and hashes by both sides
 * and prints as WIDTHxHEIGHT.
 */
package com.evernote.android.bitmap;

/**
 * The pixel size of a bitmap, cached apart from the bitmap itself.
 */
public class BitmapSize {

    private final int mWidth;
    private final int mHeight;

    public BitmapSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapSize)) {
            return false;
        }
        BitmapSize other = (BitmapSize) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        // For example, 100x50 hashes to 31*100+50 = 3150, and equal sizes always hash alike.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
