package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.Traversable;

import java.util.concurrent.CopyOnWriteArrayList;

import app.annotation.AnnotationColor;

/**
 * An element of a drawing document: a layer, a shape, a text, a stamp or a bitmap.
 */
public interface SkitchDomNode extends Traversable {

    /** Children in drawing order; null for nodes that hold none. */
    CopyOnWriteArrayList<SkitchDomNode> getChildren();

    /** The element kind, e.g. "Layer", "Vector", "Arrow", "Text", "Stamp", "Bitmap". */
    String getType();

    /** The annotation color this node is drawn with, or null when it has none of the palette. */
    AnnotationColor getColor();

    boolean isSelectable();

    String getGuid();

    void setGuid(String guid);
}
