package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;

import transform.ViewTransform;

/**
 * Makes the editable drawing (the active tool) for a node of the drawing document.
 */
public interface ActiveDrawingFactory extends TranslateViewProducer {
    @Override
    ActiveDrawing createActiveDrawing(SkitchDomNode node, ViewTransform transform, float x, float y);
}
