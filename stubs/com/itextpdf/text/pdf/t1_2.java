// Stand-in for an iText 5 class the app names t1_2: PDF names (a PdfName), with the keys /W and /V
// that app.composer.ComposerUtils uses.
package com.itextpdf.text.pdf;

public class t1_2 extends PdfName {
    public static final t1_2 W = new t1_2(com.lowagie.text.pdf.PdfName.W);
    public static final t1_2 V = new t1_2(com.lowagie.text.pdf.PdfName.V);

    t1_2(com.lowagie.text.pdf.PdfName name) {
        super(name);
    }
}
