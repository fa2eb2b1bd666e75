package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/**
 * A page size in page units: x is the width, y the height.
 */
public class PUSizeF extends PointF {

    public PUSizeF() {
        super();
    }

    public PUSizeF(float width, float height) {
        super(width, height);
    }

    public PUSizeF(PointF other) {
        super(other.x, other.y);
    }
}
