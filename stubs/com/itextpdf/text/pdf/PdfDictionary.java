// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfDictionary): a PDF dictionary, held as an OpenPDF
// PdfDictionary (changes go to the wrapped object).
package com.itextpdf.text.pdf;

public class PdfDictionary extends PdfObject {
    /** Read (and not used) by torvira.DaltetroMetadataWriter: the name /Catalog. */
    public static final PdfName e = new PdfName(com.lowagie.text.pdf.PdfName.CATALOG);

    public PdfDictionary() {
        this(new com.lowagie.text.pdf.PdfDictionary());
    }

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        super(dictionary);
    }

    com.lowagie.text.pdf.PdfDictionary dictionary() {
        return (com.lowagie.text.pdf.PdfDictionary) object;
    }

    public void put(PdfName key, PdfObject value) {
        dictionary().put(key.name(), value == null ? null : value.object);
    }

    public PdfObject get(PdfName key) {
        return PdfObject.of(dictionary().get(key.name()));
    }

    /** The reference this dictionary was read from, or null. */
    public PRIndirectReference getIndRef() {
        com.lowagie.text.pdf.PRIndirectReference ref = dictionary().getIndRef();
        return ref == null ? null : new PRIndirectReference(ref);
    }
}
