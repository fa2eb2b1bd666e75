package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

public class SkitchDomArrowImpl extends SkitchDomVectorImpl implements SkitchDomArrow {

    public static final String TYPE = "Arrow";

    private SkitchDomPoint mStartPoint;
    private SkitchDomPoint mEndPoint;
    private float mToolArrowSize;

    public SkitchDomArrowImpl() {
        super(TYPE);
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        return mStartPoint;
    }

    @Override
    public void setStartPoint(SkitchDomPoint point) {
        mStartPoint = point;
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        return mEndPoint;
    }

    @Override
    public void setEndPoint(SkitchDomPoint point) {
        mEndPoint = point;
    }

    @Override
    public float getToolArrowSize() {
        return mToolArrowSize;
    }

    @Override
    public void setToolArrowSize(float size) {
        mToolArrowSize = size;
    }

    /** The path of an arrow is its shaft when none was set. */
    @Override
    public String getPath() {
        String path = super.getPath();
        if (path == null && mStartPoint != null && mEndPoint != null) {
            return "M " + mStartPoint.getX() + " " + mStartPoint.getY() + " L " + mEndPoint.getX() + " " + mEndPoint.getY();
        }
        return path;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute((SkitchDomArrow) this);
    }
}
