// Stand-in for iText 5 (com.itextpdf.text.pdf.RandomAccessFileOrArray): a file source for
// PdfReader, held as an OpenPDF RandomAccessFileOrArray.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class RandomAccessFileOrArray {
    final com.lowagie.text.pdf.RandomAccessFileOrArray source;

    public RandomAccessFileOrArray(String filename) throws IOException {
        source = new com.lowagie.text.pdf.RandomAccessFileOrArray(filename);
    }
}
