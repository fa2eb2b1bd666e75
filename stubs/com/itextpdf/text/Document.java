// Stand-in for iText 5 (com.itextpdf.text.Document): an OpenPDF document. i() = isOpen,
// c() = newPage, as the callers name them.
package com.itextpdf.text;

public class Document {
    private final com.lowagie.text.Document document;

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        document = new com.lowagie.text.Document(pageSize.rect, marginLeft, marginRight, marginTop, marginBottom);
    }

    /** The underlying OpenPDF document. */
    public com.lowagie.text.Document unwrap() {
        return document;
    }

    public void open() {
        document.open();
    }

    /** Whether the document is open. */
    public boolean i() {
        return document.isOpen();
    }

    public boolean add(Element element) throws DocumentException {
        if (!(element instanceof Rectangle)) {
            throw new DocumentException("Unsupported element: " + element);
        }
        try {
            return document.add(((Rectangle) element).rect);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Starts a new page. */
    public boolean c() {
        return document.newPage();
    }

    public void close() {
        document.close();
    }
}
