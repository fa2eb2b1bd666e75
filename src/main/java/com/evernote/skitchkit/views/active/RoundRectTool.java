/*
 * Draws a new rectangle with rounded corners. RectTool's drag handling fills mBounds, and the
 * overridden buildPath swaps the square corners for cubic curves whose radius is read once from
 * the canvas state at construction.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;

/**
 * A new rounded rectangle: a rectangle whose outline uses the canvas's corner radius.
 */
public class RoundRectTool extends RectTool {

    private final float mCornerRadius;

    public RoundRectTool(CanvasModel state) {
        super(state);
        // A null state gives radius 0, which makes buildPath fall back to the plain rectangle.
        mCornerRadius = state != null ? state.getMatrixAdjustedCornerRadius() : 0f;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitRoundRect(this);
    }

    @Override
    protected void buildPath() {
        // The radius is capped at half the shorter side so opposite corners cannot overlap; radius
        // 20 on a 30x100 box gives r = 15.
        float r = Math.min(mCornerRadius, Math.min(mBounds.width(), mBounds.height()) / 2f);
        if (r <= 0) {
            super.buildPath();
            return;
        }
        // k is how far each control point sits from a corner's end point along the edge it
        // continues.
        final float k = 0.5522848f * r;
        float l = mBounds.left, t = mBounds.top, rt = mBounds.right, b = mBounds.bottom;
        mPath.reset();
        // Starts just after the top-left corner and runs clockwise: each straight edge is followed
        // by one corner curve, ending back at the start.
        mPath.moveTo(l + r, t);
        mPath.lineTo(rt - r, t);
        mPath.cubicTo(rt - r + k, t, rt, t + r - k, rt, t + r);
        mPath.lineTo(rt, b - r);
        mPath.cubicTo(rt, b - r + k, rt - r + k, b, rt - r, b);
        mPath.lineTo(l + r, b);
        mPath.cubicTo(l + r - k, b, l, b - r + k, l, b - r);
        mPath.lineTo(l, t + r);
        mPath.cubicTo(l, t + r - k, l + r - k, t, l + r, t);
        mPath.close();
    }

    /** The corner radius in view pixels. */
    public float getCornerRadius() {
        return mCornerRadius;
    }
}
