/*
 * Gives page-unit points their own type over PointF; the copy constructor accepts any PointF.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/**
 * A point in page units.
 */
public class PUPointF extends PointF {

    public PUPointF() {
        super();
    }

    public PUPointF(float x, float y) {
        super(x, y);
    }

    public PUPointF(PointF other) {
        super(other.x, other.y);
    }
}
