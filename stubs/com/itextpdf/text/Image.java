// Stand-in for iText 5 (com.itextpdf.text.Image): an image decoded by OpenPDF. a0 = getInstance,
// u() = width, A0 = scalePercent, B0 = setAbsolutePosition, as the callers name them.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends Rectangle {
    final com.lowagie.text.Image image;

    Image(com.lowagie.text.Image image) {
        super(image);
        this.image = image;
    }

    public static Image getInstance(byte[] data) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(data));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public static Image a0(byte[] data) throws DocumentException, IOException {
        return getInstance(data);
    }

    /** Width (unscaled). */
    public float u() {
        return image.getPlainWidth();
    }

    /** Height (unscaled). */
    @Override
    public float o() {
        return image.getPlainHeight();
    }

    /** Scales the image by the given percentage. */
    public void A0(float percent) {
        image.scalePercent(percent);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }

    public void B0(float absoluteX, float absoluteY) {
        setAbsolutePosition(absoluteX, absoluteY);
    }
}
