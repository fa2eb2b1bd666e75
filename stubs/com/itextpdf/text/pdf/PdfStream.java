// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfStream): a PDF stream, held as an OpenPDF
// PdfStream.
package com.itextpdf.text.pdf;

public class PdfStream extends PdfDictionary {
    public PdfStream(byte[] bytes) {
        this(new com.lowagie.text.pdf.PdfStream(bytes));
    }

    PdfStream(com.lowagie.text.pdf.PdfStream stream) {
        super(stream);
    }
}
