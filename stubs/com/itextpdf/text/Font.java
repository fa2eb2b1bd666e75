// Stand-in for iText 5 (com.itextpdf.text.Font): an OpenPDF font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {
    final com.lowagie.text.Font font;

    public Font(BaseFont baseFont, float size, int style, BaseColor color) {
        this(new com.lowagie.text.Font(baseFont.unwrap(), size, style, color == null ? null : color.unwrap()));
    }

    Font(com.lowagie.text.Font font) {
        this.font = font;
    }

    /** Wraps a font that OpenPDF returned. */
    static Font of(com.lowagie.text.Font font) {
        return font == null ? null : new Font(font);
    }

    /** The underlying OpenPDF font. */
    public com.lowagie.text.Font unwrap() {
        return font;
    }

    public BaseFont getBaseFont() {
        return BaseFont.of(font.getBaseFont());
    }
}
