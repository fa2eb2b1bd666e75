/*
 * An undoable action on the drawing document that also reports the model-space bounds it affects;
 * the other members restate those of UndoableAction.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

public interface DomOperation extends UndoableAction {
    @Override
    void apply();

    @Override
    String getAnalyticsString();

    RectF getDomBounds();


    @Override
    boolean shouldAddToBackstack();

    @Override
    boolean shouldRemoveCurrentDrawingViewImmediately();

    @Override
    boolean shouldRemoveCurrentDrawingViewWithDelay();

    @Override
    boolean shouldResetToDefaultTool();

    @Override
    void unapply();
}
