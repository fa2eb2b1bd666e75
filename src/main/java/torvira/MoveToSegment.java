/*
 * Starts a new subpath at the first of its points on a PDF content stream. A null stream or a null
 * or empty point list draws nothing, and extra points are ignored.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/** Directive representing a 'moveto' SVG path segment. */
public class MoveToSegment extends PathSegment {

    public MoveToSegment(List<SkitchDomPoint> points) {
        this.setPoints(points);
    }

    @Override
    public void draw(PdfContentByte pb) {
        List<SkitchDomPoint> points = this.getPoints();
        if (pb == null || points == null || points.size() < 1) {
            return;
        }

        pb.moveTo(points.get(0).getX(), points.get(0).getY());
    }

}
