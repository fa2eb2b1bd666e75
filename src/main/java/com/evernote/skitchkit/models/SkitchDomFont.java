package com.evernote.skitchkit.models;

/**
 * Font of a text element: family and size in document units.
 */
public class SkitchDomFont {

    private String mFamily;
    private float mSize;

    public SkitchDomFont() {
    }

    public SkitchDomFont(String family, float size) {
        mFamily = family;
        mSize = size;
    }

    public SkitchDomFont(SkitchDomFont other) {
        this(other.mFamily, other.mSize);
    }

    public String getFamily() {
        return mFamily;
    }

    public void setFamily(String family) {
        mFamily = family;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }
}
