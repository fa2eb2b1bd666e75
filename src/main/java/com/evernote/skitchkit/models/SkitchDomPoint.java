/*
 * Holds a mutable 2D point with float coordinates and value equality. Two points are equal when
 * both coordinates match under Float.compare, and the hash is built from the same float bits, so
 * equal points always hash alike.
 */
package com.evernote.skitchkit.models;

/**
 * A point in document coordinates.
 */
public class SkitchDomPoint {

    private float mX;
    private float mY;

    public SkitchDomPoint() {
    }

    public SkitchDomPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public SkitchDomPoint(SkitchDomPoint other) {
        this(other.mX, other.mY);
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkitchDomPoint)) {
            return false;
        }
        SkitchDomPoint p = (SkitchDomPoint) o;
        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // floatToIntBits in hashCode.
        return Float.compare(p.mX, mX) == 0 && Float.compare(p.mY, mY) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(mX) + Float.floatToIntBits(mY);
    }

    @Override
    public String toString() {
        // Prints as "x,y", so the point (1.5, 2) prints as "1.5,2.0".
        return mX + "," + mY;
    }
}
