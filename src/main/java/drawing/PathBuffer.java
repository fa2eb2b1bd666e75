package drawing;

import android.graphics.PointF;

import java.util.Arrays;

/**
 * A growing list of stroke vertices, each stored as three floats: x, y and the width (or, for
 * calligraphy strokes, a tag) at that point. The buffer knows the size of the area the stroke is
 * drawn in.
 */
public class PathBuffer {

    private static final int FLOATS_PER_VERTEX = 3;

    private final int width;
    private final int height;
    private float[] data = new float[FLOATS_PER_VERTEX * 64];
    private int count;

    public PathBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void appendVertex(float x, float y, float w) {
        int needed = (count + 1) * FLOATS_PER_VERTEX;
        if (needed > data.length) {
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
        }
        int i = count * FLOATS_PER_VERTEX;
        data[i] = x;
        data[i + 1] = y;
        data[i + 2] = w;
        count++;
    }

    public void appendPoint(PointF point, float w) {
        appendVertex(point.x, point.y, w);
    }

    /** Number of vertices. */
    public int getCount() {
        return count;
    }

    /**
     * The floats of vertices start (inclusive) to end (exclusive); an end of -1 means up to the
     * last vertex.
     */
    public float[] toArray(int start, int end) {
        int last = end < 0 ? count : Math.min(end, count);
        int first = Math.max(0, Math.min(start, last));
        return Arrays.copyOfRange(data, first * FLOATS_PER_VERTEX, last * FLOATS_PER_VERTEX);
    }

    public void clear() {
        count = 0;
    }
}
