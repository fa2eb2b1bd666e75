// Stand-in for an iText 5 class the app names w1_2: a PDF number (a PdfNumber) built from a double.
package com.itextpdf.text.pdf;

public class w1_2 extends PdfNumber {
    public w1_2(double value) {
        super(value);
    }
}
