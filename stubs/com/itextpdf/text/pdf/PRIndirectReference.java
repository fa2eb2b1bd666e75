// Stand-in for iText 5 (com.itextpdf.text.pdf.PRIndirectReference): a reference read from a PDF
// file, held as an OpenPDF PRIndirectReference.
package com.itextpdf.text.pdf;

public class PRIndirectReference extends PdfIndirectReference {
    PRIndirectReference(com.lowagie.text.pdf.PRIndirectReference reference) {
        super(reference);
    }
}
