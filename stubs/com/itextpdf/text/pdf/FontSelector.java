// Stand-in for iText 5 (com.itextpdf.text.pdf.FontSelector): splits text into runs by the first
// added font that has each glyph, with OpenPDF's FontSelector.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

public class FontSelector {
    private final com.lowagie.text.pdf.FontSelector selector = new com.lowagie.text.pdf.FontSelector();

    public void addFont(Font font) {
        selector.addFont(font.unwrap());
    }

    public Phrase process(String text) {
        return Phrase.of(selector.process(text));
    }
}
