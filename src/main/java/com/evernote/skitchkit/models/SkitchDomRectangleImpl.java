/*
 * Adds a corner radius to the polygon node under the type name "Rectangle". The radius stays 0
 * until it is set; the vertices are kept by the polygon base.
 */
package com.evernote.skitchkit.models;

public class SkitchDomRectangleImpl extends SkitchDomPolygonImpl implements SkitchDomRectangle {

    public static final String TYPE = "Rectangle";

    private float mCornerRadius;

    public SkitchDomRectangleImpl() {
        super(TYPE);
    }

    @Override
    public float getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
    }
}
