package com.evernote.skitchkit.models;

public class SkitchDomLineImpl extends SkitchDomVectorImpl implements SkitchDomLine {

    public static final String TYPE = "Line";

    private SkitchDomPoint mStartPoint;
    private SkitchDomPoint mEndPoint;

    public SkitchDomLineImpl() {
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
}
