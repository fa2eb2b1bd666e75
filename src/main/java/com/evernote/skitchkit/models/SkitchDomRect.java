/*
 * Holds a rectangle as an origin plus a width and height, and converts to and from android RectF
 * and Rect, which use left/top/right/bottom edges instead. Right and bottom are not stored but
 * derived as origin plus size, so setX moves both the left and right edges.
 */
package com.evernote.skitchkit.models;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A rectangle in document coordinates: origin plus width and height.
 */
public class SkitchDomRect {

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;

    public SkitchDomRect() {
    }

    public SkitchDomRect(float x, float y, float width, float height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public SkitchDomRect(SkitchDomRect other) {
        this(other.mX, other.mY, other.mWidth, other.mHeight);
    }

    public SkitchDomRect(RectF rect) {
        // Origin becomes (left, top) and size becomes right−left by bottom−top. Unsorted edges
        // therefore give a negative width or height, which is kept as is.
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public SkitchDomRect(Rect rect) {
        this(rect.left, rect.top, rect.width(), rect.height());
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

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getRight() {
        return mX + mWidth;
    }

    public float getBottom() {
        return mY + mHeight;
    }

    public RectF getRectF() {
        return new RectF(mX, mY, mX + mWidth, mY + mHeight);
    }

    public Rect getRect() {
        // Each edge is rounded on its own, so x 1.4 and width 2.3 give left 1 and right round(3.7)
        // = 4. The integer width is then 3, not 2.
        return new Rect(Math.round(mX), Math.round(mY), Math.round(mX + mWidth), Math.round(mY + mHeight));
    }

    /**
     * Overwrites this rectangle in place with the same mapping as the RectF constructor, avoiding
     * a new object.
     */
    public void set(RectF rect) {
        mX = rect.left;
        mY = rect.top;
        mWidth = rect.width();
        mHeight = rect.height();
    }
}
