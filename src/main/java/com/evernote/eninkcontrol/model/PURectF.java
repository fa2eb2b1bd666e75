package com.evernote.eninkcontrol.model;

import android.graphics.RectF;

/**
 * A rectangle in page units, with helpers to map it through GL 4x4 column-major matrices.
 */
public class PURectF extends RectF {

    public PURectF() {
        super();
    }

    public PURectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public PURectF(RectF other) {
        super(other);
    }

    /** Swaps the edges so that left <= right and top <= bottom. */
    public void normalize() {
        sort();
    }

    /**
     * Maps this rectangle in place through a 4x4 column-major matrix (the bounds of its four
     * mapped corners). The vector is used as scratch space. Returns false when the result is
     * empty.
     */
    public boolean applyMatrix(float[] matrix, float[] vector) {
        if (matrix == null || matrix.length < 16) {
            return !isEmpty();
        }
        float[] xs = {left, right, right, left};
        float[] ys = {top, top, bottom, bottom};
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float x = matrix[0] * xs[i] + matrix[4] * ys[i] + matrix[12];
            float y = matrix[1] * xs[i] + matrix[5] * ys[i] + matrix[13];
            float w = matrix[3] * xs[i] + matrix[7] * ys[i] + matrix[15];
            if (w != 0f && w != 1f) {
                x /= w;
                y /= w;
            }
            if (vector != null && vector.length >= 2) {
                vector[0] = x;
                vector[1] = y;
            }
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        set(minX, minY, maxX, maxY);
        return !isEmpty();
    }

    /** Same as {@link #applyMatrix(float[], float[])}, for a group's transform. */
    public boolean transform(float[] matrix, float[] buffer) {
        return applyMatrix(matrix, buffer);
    }
}
