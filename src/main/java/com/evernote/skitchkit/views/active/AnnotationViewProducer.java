package com.evernote.skitchkit.views.active;

import app.canvas.CanvasModel;

/**
 * Makes the drawing for a new mark with the canvas's currently selected tool.
 */
public interface AnnotationViewProducer {

    ActiveDrawing createDrawing(CanvasModel state);
}
