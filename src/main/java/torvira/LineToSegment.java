package torvira;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/** Directive representing a 'lineto' SVG path segment. */
public class LineToSegment extends PathSegment {

    /**
     * Creates a new line to segment with given points.
     * 
     * @param points The points associated with the line.
     */
    public LineToSegment(List<SkitchDomPoint> points) {
        this.setPoints(points);
    }

    @Override
    public void draw(PdfContentByte pb) {
        List<SkitchDomPoint> points = this.getPoints();
        // Only the first point is used; extra points are ignored.
        if (pb == null || points == null || points.size() < 1) {
            return;
        }

        pb.lineTo(points.get(0).getX(), points.get(0).getY());
    }
}
