package rendering;

import render.CanvasRenderer;

/**
 * A document renderer that owns its canvas (set through setCanvas) instead of drawing on a view's
 * canvas, e.g. an off-screen bitmap for hit testing or thumbnails.
 */
public class DaltetroDocumentRenderer extends CanvasRenderer {

    public DaltetroDocumentRenderer() {
        setDrawingEnabled(true);
    }
}
