/*
 * Holds an immutable width-by-height value that can be compared, printed as "WxH" text and parsed
 * back, and sent through a Parcel. The natural order, compareTo, reuses the area comparator and
 * then breaks ties by width. RatioComparator orders sizes by how far their aspect ratio is from a
 * target instead. The Parcel constructor reads the two ints in the same order that writeToParcel
 * writes them.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * An immutable width x height pair for camera picture, preview and display sizes.
 */
public class SizeSupport implements Parcelable, Comparable<SizeSupport> {

    /** Orders sizes by their area. */
    public static final Comparator<SizeSupport> COMPARE_SIZES_BY_AREA = new Comparator<SizeSupport>() {
        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // Both products are widened to long before subtracting, so large dimensions cannot
            // overflow an int. Signum turns the long difference into -1, 0 or 1 for the int
            // result. For example, 4000x3000 (12,000,000) against 1920x1080 (2,073,600) gives 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    private final int mWidth;
    private final int mHeight;

    public SizeSupport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected SizeSupport(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getAspectRatio() {
        // A zero height yields 0 instead of infinity or NaN. For example, 1920x1080 gives about
        // 1.778.
        return mHeight == 0 ? 0 : (double) mWidth / mHeight;
    }

    /** The larger of width and height. */
    public int getLongerSide() {
        return Math.max(mWidth, mHeight);
    }

    /** The smaller of width and height. */
    public int getShorterSide() {
        return Math.min(mWidth, mHeight);
    }

    /** width * height. */
    public int getArea() {
        return mWidth * mHeight;
    }

    /**
     * Parses the form written by {@link #toString()}, "WIDTHxHEIGHT" (also accepts '*').
     */
    public static SizeSupport parseSize(String string) {
        if (string == null) {
            throw new NumberFormatException("string is null");
        }
        // A lowercase 'x' is searched for first, and '*' only if no 'x' is present, so "640*480"
        // splits at index 3. Both parts are trimmed, so " 640 x 480 " parses. A non-numeric part
        // makes Integer.parseInt throw NumberFormatException.
        int sep = string.indexOf('x');
        if (sep < 0) {
            sep = string.indexOf('*');
        }
        if (sep < 0) {
            throw new NumberFormatException("Invalid size: \"" + string + "\"");
        }
        return new SizeSupport(Integer.parseInt(string.substring(0, sep).trim()), Integer.parseInt(string.substring(sep + 1).trim()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizeSupport)) {
            return false;
        }
        SizeSupport other = (SizeSupport) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        // Rotates the width by 16 bits before XOR with the height, so swapped sizes such as
        // 640x480 and 480x640 get different hashes.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor.
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator<SizeSupport> CREATOR = new Creator<SizeSupport>() {
        @Override
        public SizeSupport createFromParcel(Parcel in) {
            return new SizeSupport(in);
        }

        @Override
        public SizeSupport[] newArray(int size) {
            return new SizeSupport[size];
        }
    };

    /** Orders sizes by how close their aspect ratio is to a target ratio. */
    public static class RatioComparator implements Comparator<SizeSupport> {
        private final double mTargetRatio;

        public RatioComparator(double targetRatio) {
            mTargetRatio = targetRatio;
        }

        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // Smaller distance from the target sorts first. With a target of 4/3, 1600x1200
            // (1.333) comes before 1920x1080 (1.778). A size with zero height counts as ratio 0.
            return Double.compare(Math.abs(mTargetRatio - lhs.getAspectRatio()), Math.abs(mTargetRatio - rhs.getAspectRatio()));
        }
    }

    /** Orders by area, like {@link #COMPARE_SIZES_BY_AREA}, then by width. */
    @Override
    public int compareTo(SizeSupport other) {
        int byArea = COMPARE_SIZES_BY_AREA.compare(this, other);
        // Width separates sizes of equal area. For example, 1200x800 and 960x1000 both have area
        // 960,000, so comparing them gives a positive result.
        return byArea != 0 ? byArea : Integer.compare(mWidth, other.mWidth);
    }
}
