// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfContentByte): draws paths, text and images into a
// page's content with OpenPDF's PdfContentByte.
package com.itextpdf.text.pdf;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

/**
 * Only the path, graphics-state, image and text calls below exist here, while iText 5's
 * PdfContentByte has many more, such as rectangle and curve drawing.
 */
public class PdfContentByte {
    public static final int TEXT_RENDER_MODE_FILL = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_FILL;
    public static final int TEXT_RENDER_MODE_STROKE = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_STROKE;

    final com.lowagie.text.pdf.PdfContentByte content;

    /**
     * Unlike iText 5, whose public constructor takes a PdfWriter, this constructor is
     * package-private and only wraps an OpenPDF content byte it is given.
     */
    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void saveState() {
        content.saveState();
    }

    public void restoreState() {
        content.restoreState();
    }

    public void transform(AffineTransform transform) {
        double[] m = transform.getMatrix();
        content.concatCTM((float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4], (float) m[5]);
    }

    public void setGState(PdfGState gState) {
        content.setGState(gState.gState());
    }

    public void moveTo(float x, float y) {
        content.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        content.lineTo(x, y);
    }

    public void closePath() {
        content.closePath();
    }

    public void setLineWidth(float width) {
        content.setLineWidth(width);
    }

    public void setLineCap(int style) {
        content.setLineCap(style);
    }

    public void setLineJoin(int style) {
        content.setLineJoin(style);
    }

    public void setColorStroke(BaseColor color) {
        content.setColorStroke(color.unwrap());
    }

    public void setColorFill(BaseColor color) {
        content.setColorFill(color.unwrap());
    }

    public void stroke() {
        content.stroke();
    }

    public void fill() {
        content.fill();
    }

    public void fillStroke() {
        content.fillStroke();
    }

    public void addImage(Image image) throws DocumentException {
        try {
            content.addImage((com.lowagie.text.Image) image.unwrap());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void beginText() {
        content.beginText();
    }

    public void endText() {
        content.endText();
    }

    public void setFontAndSize(BaseFont font, float size) {
        content.setFontAndSize(font.font, size);
    }

    public void setTextRenderingMode(int mode) {
        content.setTextRenderingMode(mode);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        content.showTextAligned(alignment, text, x, y, rotation);
    }
}
