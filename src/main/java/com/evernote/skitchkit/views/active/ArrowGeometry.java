/*
 * Builds path outlines from view coordinates: an arrow as one closed polygon whose shaft narrows
 * toward its start, and an ellipse from four cubic curves.
 */
package com.evernote.skitchkit.views.active;

import app.util2.PathBuilder;

/**
 * Builds the outline of an arrow (tapering shaft and triangular head) into a path.
 */
final class ArrowGeometry {

    private ArrowGeometry() {
    }

    static void build(PathBuilder path, float sx, float sy, float ex, float ey, float headSize, float lineWidth) {
        path.reset();
        float dx = ex - sx;
        float dy = ey - sy;
        float len = (float) Math.hypot(dx, dy);
        // When the points are under one pixel apart the direction cannot be normalised reliably,
        // so only a plain segment is drawn.
        if (len < 1f) {
            path.moveTo(sx, sy);
            path.lineTo(ex, ey);
            return;
        }
        float ux = dx / len;
        float uy = dy / len;
        // Normal to the shaft.
        float nx = -uy;
        float ny = ux;
        // Example: 0,0 to 100,0 with headSize 20 and lineWidth 4 gives head 20, halfHead 12,
        // halfShaft 2 and base 80,0, so the outline runs 0,1; 80,2; 80,12; 100,0; 80,-12; 80,-2;
        // 0,-1.
        float head = Math.min(headSize, len);
        float halfHead = head * 0.6f;
        float halfShaft = Math.max(lineWidth, 1f) / 2f;
        float bx = ex - ux * head;
        float by = ey - uy * head;
        path.moveTo(sx + nx * halfShaft * 0.5f, sy + ny * halfShaft * 0.5f);
        path.lineTo(bx + nx * halfShaft, by + ny * halfShaft);
        path.lineTo(bx + nx * halfHead, by + ny * halfHead);
        path.lineTo(ex, ey);
        path.lineTo(bx - nx * halfHead, by - ny * halfHead);
        path.lineTo(bx - nx * halfShaft, by - ny * halfShaft);
        path.lineTo(sx - nx * halfShaft * 0.5f, sy - ny * halfShaft * 0.5f);
        path.close();
    }

    /** Adds an ellipse (four cubic segments) centred at cx, cy. */
    static void ellipse(PathBuilder path, float cx, float cy, float rx, float ry) {
        // The usual control-point factor for matching a quarter ellipse with one cubic curve.
        final float k = 0.5522848f;
        float ox = rx * k;
        float oy = ry * k;
        path.moveTo(cx - rx, cy);
        path.cubicTo(cx - rx, cy - oy, cx - ox, cy - ry, cx, cy - ry);
        path.cubicTo(cx + ox, cy - ry, cx + rx, cy - oy, cx + rx, cy);
        path.cubicTo(cx + rx, cy + oy, cx + ox, cy + ry, cx, cy + ry);
        path.cubicTo(cx - ox, cy + ry, cx - rx, cy + oy, cx - rx, cy);
        path.close();
    }
}
