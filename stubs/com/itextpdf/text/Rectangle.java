// Stand-in for iText 5 (com.itextpdf.text.Rectangle): wraps an OpenPDF rectangle. o() is the
// height, as the callers name it.
package com.itextpdf.text;

public class Rectangle implements Element {
    final com.lowagie.text.Rectangle rect;

    public Rectangle(float llx, float lly, float urx, float ury) {
        this(new com.lowagie.text.Rectangle(llx, lly, urx, ury));
    }

    Rectangle(com.lowagie.text.Rectangle rect) {
        this.rect = rect;
    }

    /** Wraps a rectangle that OpenPDF returned. */
    public static Rectangle of(com.lowagie.text.Rectangle rect) {
        return rect == null ? null : new Rectangle(rect);
    }

    /** The underlying OpenPDF rectangle. */
    public com.lowagie.text.Rectangle unwrap() {
        return rect;
    }

    public float getLeft() {
        return rect.getLeft();
    }

    public float getBottom() {
        return rect.getBottom();
    }

    public float getWidth() {
        return rect.getWidth();
    }

    /** Height. */
    public float o() {
        return rect.getHeight();
    }

    /** The rectangle turned by 90 degrees. */
    public Rectangle rotate() {
        return new Rectangle(rect.rotate());
    }
}
