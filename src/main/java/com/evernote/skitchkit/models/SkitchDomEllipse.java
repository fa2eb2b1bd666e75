package com.evernote.skitchkit.models;

/**
 * An ellipse given by its center, two radii and a rotation angle theta.
 */
public interface SkitchDomEllipse extends SkitchDomVector {

    SkitchDomPoint getCenter();

    void setCenter(SkitchDomPoint center);

    float getXRadius();

    void setXRadius(float radius);

    float getYRadius();

    void setYRadius(float radius);

    float getTheta();

    void setTheta(float theta);
}
