// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfNumber): a PDF number, held as an OpenPDF
// PdfNumber.
package com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject {
    public PdfNumber(double value) {
        this(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(long value) {
        this(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber number) {
        super(number);
    }

    public int intValue() {
        return ((com.lowagie.text.pdf.PdfNumber) object).intValue();
    }
}
