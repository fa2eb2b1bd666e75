/*
 * Turns the path text held by the inherited PathBuilder into a list of segments, each able to draw
 * itself onto a PDF content stream. parse takes the builder's string, resets the builder, and
 * scans the text one command letter at a time.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchDomPoint;
import app.util2.PathBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * Harness for parsing SVG path strings into PathSegment concrete classes.
 * See the SVG specification for definitions of these SVG path 
 * directives.
 */
public class PathStringParser extends PathBuilder {

    public List<PathSegment> parse() {
        String path = this.toString();
        // The text is captured before reset, so clearing the builder does not lose it, and
        // position is rewound so the scan starts at the first character.
        this.reset();
        this.position = 0;

        if (path == null) {
            return null;
        }

        List<PathSegment> builder = new LinkedList<PathSegment>();
        List<SkitchDomPoint> points;

        int length = path.length();
        while (this.position < length) {
            // Spaces and commas between commands are skipped, so a string made only of separators
            // yields an empty list.
            while (this.position < length && (path.charAt(this.position) == ' ' || path.charAt(this.position) == ',')) {
                this.position++;
            }
            if (this.position >= length) {
                break;
            }

            points = new LinkedList<SkitchDomPoint>();
            char command = path.charAt(this.position++);

            // M and L read one coordinate pair, and C reads three pairs. z and Z take no numbers,
            // and any other character, including lowercase m, l and c, is skipped on its own.
            // Example: "M 1 2 L 3 4 Z" gives a move, a line and a close.
            switch (command) {
                case 'M':
                    points.add(new SkitchDomPoint(this.readNumber(path), this.readNumber(path)));
                    builder.add(new MoveToSegment(points));
                    break;
                case 'L':
                    points.add(new SkitchDomPoint(this.readNumber(path), this.readNumber(path)));
                    builder.add(new LineToSegment(points));
                    break;
                case 'C':
                    points.add(new SkitchDomPoint(this.readNumber(path), this.readNumber(path)));
                    points.add(new SkitchDomPoint(this.readNumber(path), this.readNumber(path)));
                    points.add(new SkitchDomPoint(this.readNumber(path), this.readNumber(path)));
                    builder.add(new CurveToSegment(points));
                    break;
                case 'z':
                case 'Z':
                    builder.add(new ClosePathSegment());
                    break;
                default:
                    break;
            }
        }
        return builder; 
    }
}
