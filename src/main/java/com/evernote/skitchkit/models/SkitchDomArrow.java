package com.evernote.skitchkit.models;

/**
 * An arrow from a start point to an end point; its head size is the tool arrow size.
 */
public interface SkitchDomArrow extends SkitchDomVector {

    SkitchDomPoint getStartPoint();

    void setStartPoint(SkitchDomPoint point);

    SkitchDomPoint getEndPoint();

    void setEndPoint(SkitchDomPoint point);

    float getToolArrowSize();

    void setToolArrowSize(float size);
}
