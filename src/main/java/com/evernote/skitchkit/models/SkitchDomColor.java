package com.evernote.skitchkit.models;

import android.graphics.Color;

import app.annotation.AnnotationColor;

/**
 * An ARGB color of a drawing element.
 */
public class SkitchDomColor {

    private final int mArgb;

    public SkitchDomColor(int argb) {
        mArgb = argb;
    }

    public SkitchDomColor(AnnotationColor color) {
        this(color.argb());
    }

    public int argb() {
        return mArgb;
    }

    /** Alpha from 0 to 1. */
    public float getAlpha() {
        return Color.alpha(mArgb) / 255f;
    }

    /** The palette color with the same ARGB value, or null. */
    public AnnotationColor toAnnotationColor() {
        for (AnnotationColor color : AnnotationColor.values()) {
            if (color.argb() == mArgb) {
                return color;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkitchDomColor && ((SkitchDomColor) o).mArgb == mArgb;
    }

    @Override
    public int hashCode() {
        return mArgb;
    }
}
