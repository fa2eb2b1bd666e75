// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfIndirectReference): a reference to an indirect
// object, held as an OpenPDF PdfIndirectReference.
package com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject {
    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference reference) {
        super(reference);
    }

    com.lowagie.text.pdf.PdfIndirectReference reference() {
        return (com.lowagie.text.pdf.PdfIndirectReference) object;
    }

    public int getNumber() {
        return reference().getNumber();
    }
}
