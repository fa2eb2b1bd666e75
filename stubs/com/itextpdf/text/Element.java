// Stand-in for iText 5 (com.itextpdf.text.Element): the alignment constants the app uses;
// the PDF work is handed on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public interface Element {
    int ALIGN_LEFT = com.lowagie.text.Element.ALIGN_LEFT;
    int ALIGN_RIGHT = com.lowagie.text.Element.ALIGN_RIGHT;
}
