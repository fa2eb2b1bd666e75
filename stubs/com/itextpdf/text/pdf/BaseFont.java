// Stand-in for iText 5 (com.itextpdf.text.pdf.BaseFont): a font loaded by OpenPDF's BaseFont
// (built-in Type 1 fonts or TrueType/OpenType files).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    public static final String HELVETICA = com.lowagie.text.pdf.BaseFont.HELVETICA;
    public static final String HELVETICA_BOLD = com.lowagie.text.pdf.BaseFont.HELVETICA_BOLD;
    public static final String WINANSI = com.lowagie.text.pdf.BaseFont.WINANSI;
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;
    public static final boolean EMBEDDED = com.lowagie.text.pdf.BaseFont.EMBEDDED;
    public static final boolean NOT_EMBEDDED = com.lowagie.text.pdf.BaseFont.NOT_EMBEDDED;

    final com.lowagie.text.pdf.BaseFont font;

    BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    /** Wraps a font that OpenPDF returned. */
    public static BaseFont of(com.lowagie.text.pdf.BaseFont font) {
        return font == null ? null : new BaseFont(font);
    }

    /** The underlying OpenPDF font. */
    public com.lowagie.text.pdf.BaseFont unwrap() {
        return font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Width of the text in points at the given size. */
    public float getWidthPoint(String text, float fontSize) {
        return font.getWidthPoint(text, fontSize);
    }
}
