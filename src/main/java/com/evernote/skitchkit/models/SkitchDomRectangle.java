package com.evernote.skitchkit.models;

/**
 * A rectangle given by its four vertices, with an optional corner radius.
 */
public interface SkitchDomRectangle extends SkitchDomPolygon {

    float getCornerRadius();

    void setCornerRadius(float radius);
}
