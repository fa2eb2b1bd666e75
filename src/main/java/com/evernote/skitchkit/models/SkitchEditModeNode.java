package com.evernote.skitchkit.models;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

/**
 * A node opened for editing in the active drawing view; it wraps the document node it edits.
 */
public interface SkitchEditModeNode {

    SkitchDomNode getWrappedNode();

    void startEdit(DaltetroActiveDrawingView view);
}
