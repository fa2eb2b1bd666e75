package app.util2;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * Builder of SVG path strings made of move (M), line (L), cubic curve (C) and close (Z)
 * commands. Points are kept as interleaved x,y floats with one verb per point (the three points
 * of a curve each carry 'C'); a close command carries no point and is remembered by the number
 * of points that precede it.
 */
public class PathBuilder {

    /** Read position of {@link #readNumber(String)} in the text being parsed. */
    protected int position;

    private float[] points = new float[32];
    private char[] verbs = new char[16];
    private int pointCount;
    /** For each close command, the number of points before it. */
    private int[] closeAt = new int[4];
    private int closeCount;

    public PathBuilder() {
    }

    /** Forgets every command. */
    public void reset() {
        this.pointCount = 0;
        this.closeCount = 0;
    }

    public void moveTo(float x, float y) {
        addPoint('M', x, y);
    }

    public void lineTo(float x, float y) {
        addPoint('L', x, y);
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        addPoint('C', x1, y1);
        addPoint('C', x2, y2);
        addPoint('C', x3, y3);
    }

    public void close() {
        if (this.closeCount == this.closeAt.length) {
            this.closeAt = Arrays.copyOf(this.closeAt, this.closeCount * 2);
        }
        this.closeAt[this.closeCount++] = this.pointCount;
    }

    private void addPoint(char verb, float x, float y) {
        if (this.pointCount == this.verbs.length) {
            this.verbs = Arrays.copyOf(this.verbs, this.pointCount * 2);
            this.points = Arrays.copyOf(this.points, this.pointCount * 4);
        }
        this.verbs[this.pointCount] = verb;
        this.points[this.pointCount * 2] = x;
        this.points[this.pointCount * 2 + 1] = y;
        this.pointCount++;
    }

    /** Replaces the path with the commands of an SVG path string. */
    public void parse(String path) {
        reset();
        append(path);
    }

    /** Same as {@link #parse(String)}. */
    public void loadPath(String path) {
        parse(path);
    }

    /** Adds the commands of an SVG path string (M, L, C, Z; absolute coordinates) to the path. */
    public void append(String path) {
        if (path == null) {
            return;
        }
        this.position = 0;
        int length = path.length();
        while (this.position < length) {
            char c = path.charAt(this.position);
            if (c == ' ' || c == ',' || Character.isWhitespace(c)) {
                this.position++;
                continue;
            }
            this.position++;
            switch (c) {
                case 'M':
                    moveTo(readNumber(path), readNumber(path));
                    break;
                case 'L':
                    lineTo(readNumber(path), readNumber(path));
                    break;
                case 'C':
                    cubicTo(readNumber(path), readNumber(path), readNumber(path), readNumber(path),
                            readNumber(path), readNumber(path));
                    break;
                case 'Z':
                case 'z':
                    close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the number that starts at {@link #position} (after any spaces or commas) and moves
     * the position past it. Returns 0 when no number is there.
     */
    protected float readNumber(String path) {
        int length = path.length();
        while (this.position < length) {
            char c = path.charAt(this.position);
            if (c == ' ' || c == ',' || Character.isWhitespace(c)) {
                this.position++;
            } else {
                break;
            }
        }
        int start = this.position;
        if (this.position < length && (path.charAt(this.position) == '-' || path.charAt(this.position) == '+')) {
            this.position++;
        }
        while (this.position < length) {
            char c = path.charAt(this.position);
            if ((c >= '0' && c <= '9') || c == '.') {
                this.position++;
            } else if ((c == 'e' || c == 'E') && this.position + 1 < length) {
                this.position++;
                if (path.charAt(this.position) == '-' || path.charAt(this.position) == '+') {
                    this.position++;
                }
            } else {
                break;
            }
        }
        if (start == this.position) {
            return 0f;
        }
        try {
            return Float.parseFloat(path.substring(start, this.position));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The coordinates, x and y interleaved; {@link #getCoordinateCount()} of them are used. */
    public float[] getPoints() {
        return Arrays.copyOf(this.points, this.pointCount * 2);
    }

    /** The verb of each point ('M', 'L' or 'C'). */
    public char[] getVerbs() {
        return Arrays.copyOf(this.verbs, this.pointCount);
    }

    /** Number of floats in {@link #getPoints()}: twice the number of points. */
    public int getCoordinateCount() {
        return this.pointCount * 2;
    }

    /** Maps every point through the matrix, in place. */
    public void transform(Matrix matrix) {
        if (this.pointCount > 0) {
            matrix.mapPoints(this.points, 0, this.points, 0, this.pointCount);
        }
    }

    /** Same as {@link #transform(Matrix)}. */
    public void applyTransform(Matrix matrix) {
        transform(matrix);
    }

    /** Smallest rectangle holding every point (curve control points included). */
    public RectF getBounds() {
        RectF bounds = new RectF();
        for (int i = 0; i < this.pointCount; i++) {
            float x = this.points[i * 2];
            float y = this.points[i * 2 + 1];
            if (i == 0) {
                bounds.set(x, y, x, y);
            } else {
                bounds.union(x, y);
            }
        }
        return bounds;
    }

    /** The path as SVG path text, e.g. "M1.0 2.0 L3.0 4.0 Z". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int close = 0;
        int i = 0;
        while (i <= this.pointCount) {
            while (close < this.closeCount && this.closeAt[close] == i) {
                if (sb.length() > 0) sb.append(' ');
                sb.append('Z');
                close++;
            }
            if (i == this.pointCount) {
                break;
            }
            char verb = this.verbs[i];
            int n = verb == 'C' ? 3 : 1;
            if (sb.length() > 0) sb.append(' ');
            sb.append(verb);
            for (int k = 0; k < n && i < this.pointCount; k++, i++) {
                if (k > 0) sb.append(' ');
                sb.append(this.points[i * 2]).append(' ').append(this.points[i * 2 + 1]);
            }
        }
        return sb.toString();
    }
}
