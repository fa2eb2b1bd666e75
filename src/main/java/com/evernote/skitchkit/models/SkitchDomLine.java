package com.evernote.skitchkit.models;

/**
 * A straight line from a start point to an end point.
 */
public interface SkitchDomLine extends SkitchDomVector {

    SkitchDomPoint getStartPoint();

    void setStartPoint(SkitchDomPoint point);

    SkitchDomPoint getEndPoint();

    void setEndPoint(SkitchDomPoint point);
}
