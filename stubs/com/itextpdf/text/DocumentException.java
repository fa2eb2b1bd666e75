// Stand-in for iText 5 (com.itextpdf.text.DocumentException): the checked exception of the PDF
// calls; wraps OpenPDF's unchecked com.lowagie.text.DocumentException.
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
