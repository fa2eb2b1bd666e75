package com.evernote.skitchkit.models;

/**
 * A pixelated patch laid over the background bitmap.
 */
public class SkitchDomPixelateBitmap extends SkitchDomBitmapImpl {

    public static final String TYPE = "PixelateBitmap";

    public SkitchDomPixelateBitmap() {
        super(TYPE);
    }
}
