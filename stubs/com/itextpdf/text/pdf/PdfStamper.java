// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfStamper): adds content to an existing PDF with
// OpenPDF's PdfStamper. i(boolean) = setRotateContents, as the callers name it.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final com.lowagie.text.pdf.PdfStamper stamper;
    private final PdfReader reader;

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        this.reader = reader;
        try {
            this.stamper = new com.lowagie.text.pdf.PdfStamper(reader.reader, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public PdfReader getReader() {
        return reader;
    }

    public PdfWriter getWriter() {
        return new PdfWriter(stamper.getWriter());
    }

    /** The content drawn over the given page (1-based). */
    public PdfContentByte getOverContent(int pageNumber) {
        com.lowagie.text.pdf.PdfContentByte content = stamper.getOverContent(pageNumber);
        return content == null ? null : new PdfContentByte(content);
    }

    /** Whether new content is turned with the page's rotation. */
    public void i(boolean rotateContents) {
        stamper.setRotateContents(rotateContents);
    }

    public void close() throws DocumentException, IOException {
        try {
            stamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
