package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomPoint;

/**
 * One dot of wet ink left by the wet pen: where it is (view coordinates), its size and colour.
 */
public class ActiveTrace {

    private final SkitchDomPoint origin;
    private final float radius;
    private final int color;

    public ActiveTrace(SkitchDomPoint origin, float radius, int color) {
        this.origin = origin;
        this.radius = radius;
        this.color = color;
    }

    public SkitchDomPoint getOrigin() {
        return origin;
    }

    public float getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }
}
