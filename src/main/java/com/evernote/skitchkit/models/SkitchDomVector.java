package com.evernote.skitchkit.models;

import android.graphics.Path;

/**
 * A stroked or filled path; the path is kept as an SVG-style path string (M, L, Q, C, Z).
 */
public interface SkitchDomVector extends SkitchDomNode {

    String getPath();

    void setPath(String path);

    /** The path string as an android Path. */
    Path getAndroidPath();

    float getLineWidth();

    void setLineWidth(float lineWidth);

    SkitchDomColor getStrokeColor();

    void setStrokeColor(SkitchDomColor color);

    SkitchDomColor getFillColor();

    void setFillColor(SkitchDomColor color);
}
