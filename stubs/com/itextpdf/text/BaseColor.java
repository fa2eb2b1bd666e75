// Stand-in for iText 5 (com.itextpdf.text.BaseColor): an ARGB colour handed on to OpenPDF as a
// java.awt.Color.
package com.itextpdf.text;

public class BaseColor {
    private final java.awt.Color color;

    public BaseColor(int argb) {
        this.color = new java.awt.Color(argb, true);
    }

    /** The colour as OpenPDF takes it. */
    public java.awt.Color unwrap() {
        return color;
    }
}
