package com.evernote.skitchkit.models;

public class SkitchDomEllipseImpl extends SkitchDomVectorImpl implements SkitchDomEllipse {

    public static final String TYPE = "Ellipse";

    private SkitchDomPoint mCenter;
    private float mXRadius;
    private float mYRadius;
    private float mTheta;

    public SkitchDomEllipseImpl() {
        super(TYPE);
    }

    @Override
    public SkitchDomPoint getCenter() {
        return mCenter;
    }

    @Override
    public void setCenter(SkitchDomPoint center) {
        mCenter = center;
    }

    @Override
    public float getXRadius() {
        return mXRadius;
    }

    @Override
    public void setXRadius(float radius) {
        mXRadius = radius;
    }

    @Override
    public float getYRadius() {
        return mYRadius;
    }

    @Override
    public void setYRadius(float radius) {
        mYRadius = radius;
    }

    @Override
    public float getTheta() {
        return mTheta;
    }

    @Override
    public void setTheta(float theta) {
        mTheta = theta;
    }
}
