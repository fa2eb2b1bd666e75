// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfWriter): writes the PDF with OpenPDF's PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter writer;

    PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document.unwrap(), os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Reserves the number of a new indirect object. */
    public PdfIndirectReference getPdfIndirectReference() {
        return new PdfIndirectReference(writer.getPdfIndirectReference());
    }

    /** Writes the object into the body under the given reference. */
    public void addToBody(PdfObject object, PdfIndirectReference reference) throws IOException {
        writer.addToBody(object.object, reference == null ? null : reference.reference());
    }
}
