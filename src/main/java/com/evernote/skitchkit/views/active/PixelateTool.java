package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;

/**
 * Marks the rectangle of the image to pixelate: dragged out like a rectangle, committed as a
 * pixelated copy of that part of the background bitmap.
 */
public class PixelateTool extends RectTool {

    public PixelateTool(CanvasModel state) {
        super(state);
        // Shown as a thin outline while dragging.
        mLineWidth = Math.max(1f, mLineWidth / 2f);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    /** The rectangle to pixelate, in view coordinates. */
    public android.graphics.Rect getRect() {
        return getBoundingRect();
    }
}
