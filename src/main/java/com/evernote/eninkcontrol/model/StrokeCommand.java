/*
 * Describes one stroke path command as an op code, up to two points, a pen width and a timestamp.
 * Static factories build each op from raw coordinates or from points, and every constructor stores
 * new PUPointF objects rather than the caller's. BezierStrokeBuilder switches on op, reading pt1
 * as the segment's end point and, for op 3, pt2 as its control point.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

import java.util.Locale;

public class StrokeCommand {
    // 1: move, 2: line, 3: curve, 4: reflected curve
    public int op;
    public PUPointF pt1 = null;
    /**
     * Set only by curve commands; null for move, line and reflected-curve commands.
     */
    public PUPointF pt2 = null;
    public float width;
    long timestamp;

    public static StrokeCommand moveToCoords(float x, float y, float width, long timestamp)
    {
        return new StrokeCommand(1, x, y, width, timestamp);
    }

    public static StrokeCommand moveToPoint(PUPointF pt, float width, long timestamp)
    {
        // A null pt leaves pt1 null, whereas the coordinate factories always set pt1.
        return new StrokeCommand(1, pt, null, width, timestamp);
    }

    public static StrokeCommand lineToCoords(float x, float y, float width, long timestamp)
    {
        return new StrokeCommand(2, x, y, width, timestamp);
    }

    public static StrokeCommand lineToPoint(PUPointF pt, float width, long timestamp)
    {
        return new StrokeCommand(2, pt, null, width, timestamp);
    }

    public static StrokeCommand curveToCoords(float x1, float y1, float x2, float y2, float width, long timestamp)
    {
        return new StrokeCommand(3, x1, y1, x2, y2, width, timestamp);
    }

    public static StrokeCommand curveToPoints(PUPointF pt1, PUPointF pt2, float width, long timestamp)
    {
        return new StrokeCommand(3, pt1, pt2, width, timestamp);
    }

    /**
     * Only the end point is stored; when the stroke is built, the control point comes from
     * reflecting the previous control point through the current point, e.g. control (1,1) and
     * current (2,2) give (3,3).
     */
    public static StrokeCommand curveReflectedToCoords(float x, float y, float width, long timestamp)
    {
        return new StrokeCommand(4, x, y, width, timestamp);
    }

    public StrokeCommand(int op, final PUPointF pt1, final PUPointF pt2, float width, long timestamp)
    {
        this.op = op;
        // Each non-null point is wrapped in a new PUPointF, so this command never holds the
        // caller's object.
        this.pt1 = (pt1 != null) ? new PUPointF(pt1) : null;
        this.pt2 = (pt2 != null) ? new PUPointF(pt2) : null;
        this.width = width;
        this.timestamp = timestamp;
    }

    public StrokeCommand(int op, float x1, float y1, float width, long timestamp)
    {
        this.op = op;
        this.pt1 = new PUPointF(x1, y1);
        this.pt2 = null;
        this.width = width;
        this.timestamp = timestamp;
    }

    public StrokeCommand(int op, float x1, float y1, float x2, float y2, float width, long timestamp)
    {
        this.op = op;
        this.pt1 = new PUPointF(x1, y1);
        this.pt2 = new PUPointF(x2, y2);
        this.width = width;
        this.timestamp = timestamp;
    }

    /**
     * Builds a duplicate with new point objects, so the copy shares no PUPointF instance with cmd.
     */
    public StrokeCommand(final StrokeCommand cmd)
    {
        this.op = cmd.op;
        this.pt1 = (cmd.pt1 != null) ? new PUPointF(cmd.pt1) : null;
        this.pt2 = (cmd.pt2 != null) ? new PUPointF(cmd.pt2) : null;
        this.width = cmd.width;
        this.timestamp = cmd.timestamp;
    }

    /**
     * True only for op 3; a reflected curve (op 4) returns false.
     */
    public boolean isCurve()
    {
        return (op == 3);
    }

    public boolean isLine()
    {
        return (op == 2);
    }

    public boolean isMove()
    {
        return (op == 1);
    }

    public String toString()
    {
        // An unknown op adds nothing after "op = ", and a null pt1 omits the point, width and
        // timestamp part together with the closing ">".
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("<%s: ; op = ", StrokeCommand.class.getName()));
        switch(op) {
        case 1:
            buffer.append("move");
            break;
        case 2:
            buffer.append("line");
            break;
        case 3:
            buffer.append("curve");
            break;
        case 4:
            buffer.append("curve-reflected");
            break;
        default:
            break;
        }

        if (pt1 != null) {
            if (pt2 != null) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); pt2 = (%f, %f); width = %f; timestamp = %d>", pt1.x, pt1.y, pt2.x, pt2.y, width,timestamp));
            } else {
                buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); width = %f; timestamp = %d>", pt1.x, pt1.y, width, timestamp));
            }
        }

        return buffer.toString();
    }
}
