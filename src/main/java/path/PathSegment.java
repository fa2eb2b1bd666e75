package path;

import app.util2.PathBuilder;

/**
 * One freehand stroke (a run of x,y points) turned into a smooth path: points that add less than
 * the error tolerance are dropped (Ramer-Douglas-Peucker, tolerance sqrt(error) pixels) and the
 * kept points are joined by cubic curves (Catmull-Rom), so the stroke passes through them.
 */
public class PathSegment {

    private final float[] points;
    private final int count;
    private final float tolerance;

    /**
     * @param points interleaved x,y values
     * @param offset index of the first point (in points, not floats)
     * @param count  number of points
     * @param error  squared fitting error allowed when simplifying
     */
    public PathSegment(float[] points, int offset, int count, int error) {
        int n = Math.max(0, Math.min(count, points.length / 2 - offset));
        this.points = new float[n * 2];
        System.arraycopy(points, offset * 2, this.points, 0, n * 2);
        this.count = n;
        this.tolerance = (float) Math.sqrt(Math.max(0, error));
    }

    /** The smoothed stroke; empty for no points, a dot for one point. */
    public PathBuilder toPath() {
        PathBuilder path = new PathBuilder();
        if (count == 0) {
            return path;
        }
        if (count == 1) {
            path.moveTo(points[0], points[1]);
            path.lineTo(points[0], points[1]);
            return path;
        }
        boolean[] keep = new boolean[count];
        keep[0] = true;
        keep[count - 1] = true;
        simplify(0, count - 1, keep);
        int kept = 0;
        for (boolean k : keep) {
            if (k) {
                kept++;
            }
        }
        float[] p = new float[kept * 2];
        for (int i = 0, j = 0; i < count; i++) {
            if (keep[i]) {
                p[j++] = points[2 * i];
                p[j++] = points[2 * i + 1];
            }
        }
        path.moveTo(p[0], p[1]);
        if (kept == 2) {
            path.lineTo(p[2], p[3]);
            return path;
        }
        for (int i = 0; i < kept - 1; i++) {
            int i0 = Math.max(i - 1, 0);
            int i3 = Math.min(i + 2, kept - 1);
            float x0 = p[2 * i0], y0 = p[2 * i0 + 1];
            float x1 = p[2 * i], y1 = p[2 * i + 1];
            float x2 = p[2 * (i + 1)], y2 = p[2 * (i + 1) + 1];
            float x3 = p[2 * i3], y3 = p[2 * i3 + 1];
            path.cubicTo(x1 + (x2 - x0) / 6f, y1 + (y2 - y0) / 6f,
                    x2 - (x3 - x1) / 6f, y2 - (y3 - y1) / 6f,
                    x2, y2);
        }
        return path;
    }

    private void simplify(int first, int last, boolean[] keep) {
        if (last <= first + 1) {
            return;
        }
        float ax = points[2 * first], ay = points[2 * first + 1];
        float bx = points[2 * last], by = points[2 * last + 1];
        float dx = bx - ax, dy = by - ay;
        float len = (float) Math.hypot(dx, dy);
        float maxDist = -1;
        int index = -1;
        for (int i = first + 1; i < last; i++) {
            float px = points[2 * i], py = points[2 * i + 1];
            float dist = len < 1e-3f ? (float) Math.hypot(px - ax, py - ay)
                    : Math.abs(dy * px - dx * py + bx * ay - by * ax) / len;
            if (dist > maxDist) {
                maxDist = dist;
                index = i;
            }
        }
        if (maxDist > tolerance && index > 0) {
            keep[index] = true;
            simplify(first, index, keep);
            simplify(index, last, keep);
        }
    }
}
