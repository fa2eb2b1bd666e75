// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfName): a PDF name, held as an OpenPDF PdfName.
// C5 is /Type, as the callers name it.
package com.itextpdf.text.pdf;

public class PdfName extends PdfObject {
    public static final PdfName CA = new PdfName(com.lowagie.text.pdf.PdfName.CA);
    public static final PdfName ca = new PdfName(com.lowagie.text.pdf.PdfName.ca);
    public static final PdfName C5 = new PdfName(com.lowagie.text.pdf.PdfName.TYPE);
    /** Read (and not used) by torvira.DaltetroMetadataWriter. */
    public static final PdfName e = new PdfName(com.lowagie.text.pdf.PdfName.NAME);

    public PdfName(String name, boolean lengthCheck) {
        this(new com.lowagie.text.pdf.PdfName(name, lengthCheck));
    }

    PdfName(com.lowagie.text.pdf.PdfName name) {
        super(name);
    }

    com.lowagie.text.pdf.PdfName name() {
        return (com.lowagie.text.pdf.PdfName) object;
    }
}
