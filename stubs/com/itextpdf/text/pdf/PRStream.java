// Stand-in for iText 5 (com.itextpdf.text.pdf.PRStream): a stream read from a PDF file, held as an
// OpenPDF PRStream.
package com.itextpdf.text.pdf;

public class PRStream extends PdfStream {
    PRStream(com.lowagie.text.pdf.PRStream stream) {
        super(stream);
    }
}
