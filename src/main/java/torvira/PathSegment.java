/*
 * Base for path commands: each segment keeps the points it was parsed with and writes its own
 * operator onto a PDF content stream through draw.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/** Abstract class for drawing path segments. */
public abstract class PathSegment {

    private List<SkitchDomPoint> points;

    public List<SkitchDomPoint> getPoints() {
        return this.points;
    }

    public void setPoints(List<SkitchDomPoint> points) {
        this.points = points;
    }

    public abstract void draw(PdfContentByte pb);
}
