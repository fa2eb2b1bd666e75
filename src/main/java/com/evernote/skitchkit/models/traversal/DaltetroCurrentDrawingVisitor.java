package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.active.ActiveTrace;

import app.util2.PathBuilder;

/**
 * A document visitor that can also draw the transient state of the markup overlay: drawings in
 * progress (whose paths are still in view coordinates), wet-ink traces and the highlight around a
 * node being edited.
 */
public interface DaltetroCurrentDrawingVisitor extends DaltetroDomVisitor {

    /**
     * Draws a path given in view coordinates. A fill colour of 0 means not filled.
     */
    void executeActivePath(PathBuilder viewPath, float viewLineWidth, int strokeArgb, int fillArgb);

    void execute(ActiveTrace trace);

    /** Draws the selection highlight around a node being moved or edited. */
    void executeHighlight(SkitchDomNode node);
}
