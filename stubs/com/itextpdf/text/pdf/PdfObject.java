// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfObject): the common type of the PDF objects; each
// wraps the OpenPDF object that does the work.
package com.itextpdf.text.pdf;

public class PdfObject {
    final com.lowagie.text.pdf.PdfObject object;

    PdfObject(com.lowagie.text.pdf.PdfObject object) {
        this.object = object;
    }

    /** Wraps an object that OpenPDF returned in the stand-in type of the same kind. */
    static PdfObject of(com.lowagie.text.pdf.PdfObject object) {
        if (object == null) {
            return null;
        } else if (object instanceof com.lowagie.text.pdf.PRIndirectReference) {
            return new PRIndirectReference((com.lowagie.text.pdf.PRIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfIndirectReference) {
            return new PdfIndirectReference((com.lowagie.text.pdf.PdfIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PRStream) {
            return new PRStream((com.lowagie.text.pdf.PRStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfStream) {
            return new PdfStream((com.lowagie.text.pdf.PdfStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfName) {
            return new PdfName((com.lowagie.text.pdf.PdfName) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfNumber) {
            return new PdfNumber((com.lowagie.text.pdf.PdfNumber) object);
        }
        return new PdfObject(object);
    }
}
