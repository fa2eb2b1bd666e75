// Stand-in for the Radaee PDF viewer (com.radaee.pdf): a PDF opened from memory. The page count and
// page sizes come from OpenPDF; g = open, c = page count, b = page, e/d = page width/height (in
// points), as the callers name them.
package com.radaee.pdf;

import java.io.IOException;

public class Document {
    private com.lowagie.text.pdf.PdfReader reader;

    /** Opens the PDF; 0 on success, a negative value when it cannot be read. */
    public int g(byte[] data, String password) {
        try {
            reader = password == null
                    ? new com.lowagie.text.pdf.PdfReader(data)
                    : new com.lowagie.text.pdf.PdfReader(data, password.getBytes());
            return 0;
        } catch (IOException | RuntimeException e) {
            reader = null;
            return -3;
        }
    }

    /** Number of pages (0 when nothing is open). */
    public int c() {
        return reader == null ? 0 : reader.getNumberOfPages();
    }

    /** The page at the 0-based index. */
    public Page b(int index) {
        return new Page();
    }

    /** Width of the page at the 0-based index, rotation applied. */
    public float e(int index) {
        return reader.getPageSizeWithRotation(index + 1).getWidth();
    }

    /** Height of the page at the 0-based index, rotation applied. */
    public float d(int index) {
        return reader.getPageSizeWithRotation(index + 1).getHeight();
    }
}
