// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfGState): a graphics-state dictionary, held as an
// OpenPDF PdfGState.
package com.itextpdf.text.pdf;

public class PdfGState extends PdfDictionary {
    public PdfGState() {
        super(new com.lowagie.text.pdf.PdfGState());
    }

    com.lowagie.text.pdf.PdfGState gState() {
        return (com.lowagie.text.pdf.PdfGState) object;
    }
}
