package com.evernote.skitchkit.models;

public class SkitchDomDocumentImpl extends SkitchDomNodeImpl implements SkitchDomDocument {

    public static final String TYPE = "Document";

    private SkitchDomNodeImpl mBackgroundLayer;
    private SkitchDomRect mFrame;
    private Float mContentScaleFactor;
    private float mDeviceScale = 1f;

    public SkitchDomDocumentImpl() {
        this(0, 0);
    }

    public SkitchDomDocumentImpl(float width, float height) {
        super(SkitchDomNodeImpl.TYPE_LAYER);
        mFrame = new SkitchDomRect(0, 0, width, height);
        mBackgroundLayer = new SkitchDomNodeImpl();
        getChildren().add(mBackgroundLayer);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void add(SkitchDomNode node) {
        if (node != null) {
            getChildren().add(node);
        }
    }

    @Override
    public void remove(SkitchDomNode node) {
        removeDescendant(node);
    }

    @Override
    public boolean containsNode(SkitchDomNode node) {
        return node != null && containsDescendant(node);
    }

    @Override
    public boolean containsAnnotations() {
        for (SkitchDomNode child : getChildren()) {
            if (child != mBackgroundLayer) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SkitchDomNodeImpl getBackgroundLayer() {
        return mBackgroundLayer;
    }

    @Override
    public boolean hasEmptyBackground() {
        return mBackgroundLayer == null || mBackgroundLayer.getChildren() == null
                || mBackgroundLayer.getChildren().isEmpty();
    }

    @Override
    public SkitchDomRect getFrame() {
        return mFrame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        mFrame = frame;
    }

    @Override
    public Float getContentScaleFactor() {
        return mContentScaleFactor;
    }

    @Override
    public void setContentScaleFactor(Float factor) {
        mContentScaleFactor = factor;
    }

    @Override
    public float getDeviceScale() {
        return mDeviceScale;
    }

    @Override
    public void setDeviceScale(float scale) {
        mDeviceScale = scale;
    }
}
