package com.evernote.skitchkit.models;

import android.graphics.Bitmap;

import transform.ViewTransform;

/**
 * A bitmap placed in a frame of the document, optionally cropped; its pixels come from the uri
 * (relative to the note's storage directory) or are set directly.
 */
public interface SkitchDomBitmap extends SkitchDomNode {

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    String getUri();

    void setUri(String uri);

    SkitchDomRect getFrame();

    void setFrame(SkitchDomRect frame);

    SkitchDomRect getCropRect();

    void setCropRect(SkitchDomRect cropRect);

    /** Maps frame (document) coordinates to bitmap pixel coordinates. */
    ViewTransform getFrameToBitmapMatrix();

    float getPivotX();

    float getPivotY();

    boolean isNeedingRewriting();

    void setNeedingRewriting(boolean needingRewriting);
}
