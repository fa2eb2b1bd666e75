package com.evernote.android.multishotcamera.util.pdf;

/**
 * Page format of a created PDF: its side ratio gives the page height for a page width.
 */
public enum PdfFormat {
    /** A4 portrait, 210 x 297 mm. */
    A4_VERTICAL(210, 297);

    private final int mWidthMm;
    private final int mHeightMm;

    PdfFormat(int widthMm, int heightMm) {
        mWidthMm = widthMm;
        mHeightMm = heightMm;
    }

    /** The page height, in the same unit as the width, e.g. 1600 wide A4 portrait gives 2262. */
    public int getHeight(int width) {
        return Math.round(width * (float) mHeightMm / mWidthMm);
    }
}
