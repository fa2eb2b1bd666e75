/*
 * Stores a polygon node's vertex array under the type name "Polygon". The protected constructor
 * lets subclasses such as the rectangle pass their own type name.
 */
package com.evernote.skitchkit.models;

public class SkitchDomPolygonImpl extends SkitchDomVectorImpl implements SkitchDomPolygon {

    public static final String TYPE = "Polygon";

    private SkitchDomPoint[] mVertices;

    public SkitchDomPolygonImpl() {
        super(TYPE);
    }

    protected SkitchDomPolygonImpl(String type) {
        super(type);
    }

    @Override
    public SkitchDomPoint[] getVertices() {
        return mVertices;
    }

    @Override
    public void setVertices(SkitchDomPoint[] vertices) {
        // The array is stored by reference, so later changes the caller makes to it show through.
        mVertices = vertices;
    }
}
