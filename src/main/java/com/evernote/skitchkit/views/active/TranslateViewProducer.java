package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;

import transform.ViewTransform;

/**
 * Makes the drawing that moves an existing node of the document when it is dragged.
 */
public interface TranslateViewProducer {

    /** The drawing for node (null for nodes that cannot be moved); x, y is the touch point in view coordinates. */
    ActiveDrawing createActiveDrawing(SkitchDomNode node, ViewTransform modelToView, float x, float y);
}
