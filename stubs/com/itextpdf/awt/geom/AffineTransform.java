// Stand-in for iText 5's com.itextpdf.awt.geom.AffineTransform: the 2D transform matrix
// [a b c d e f] that PdfContentByte.transform hands on to OpenPDF.
package com.itextpdf.awt.geom;

public class AffineTransform {
    private final double[] matrix;

    private AffineTransform(double a, double b, double c, double d, double e, double f) {
        matrix = new double[] {a, b, c, d, e, f};
    }

    public static AffineTransform getTranslateInstance(double tx, double ty) {
        return new AffineTransform(1, 0, 0, 1, tx, ty);
    }

    public static AffineTransform getScaleInstance(double sx, double sy) {
        return new AffineTransform(sx, 0, 0, sy, 0, 0);
    }

    /** The six matrix values a, b, c, d, e, f. */
    public double[] getMatrix() {
        return matrix.clone();
    }
}
