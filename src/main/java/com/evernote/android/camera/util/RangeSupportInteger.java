package com.evernote.android.camera.util;

/**
 * An inclusive range of integers, e.g. a camera's frame rate range or an allowed picture area.
 */
public class RangeSupportInteger implements Comparable<RangeSupportInteger> {

    private final Integer mLower;
    private final Integer mUpper;

    public RangeSupportInteger(Integer lower, Integer upper) {
        mLower = lower;
        mUpper = upper;
    }

    public Integer getLower() {
        return mLower;
    }

    public Integer getUpper() {
        return mUpper;
    }

    /** @return whether value lies within the range, bounds included */
    public boolean contains(Integer value) {
        return value != null && value >= mLower && value <= mUpper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RangeSupportInteger)) {
            return false;
        }
        RangeSupportInteger other = (RangeSupportInteger) o;
        return mLower.equals(other.mLower) && mUpper.equals(other.mUpper);
    }

    @Override
    public int hashCode() {
        return 31 * mLower.hashCode() + mUpper.hashCode();
    }

    @Override
    public String toString() {
        return "[" + mLower + ", " + mUpper + "]";
    }

    /** Orders by lower bound, then by upper bound. */
    @Override
    public int compareTo(RangeSupportInteger other) {
        int byLower = Integer.compare(mLower, other.mLower);
        return byLower != 0 ? byLower : Integer.compare(mUpper, other.mUpper);
    }
}
