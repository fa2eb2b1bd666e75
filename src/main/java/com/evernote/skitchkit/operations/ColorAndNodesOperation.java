/*
 * Combines two child operations on the canvas's active node into one step. The first recolours the
 * node with the state's currently selected colour, and the second applies the node's own operation
 * from the factory. Children run in the order they are added.
 */
package com.evernote.skitchkit.operations;

import app.annotation.AnnotationColor;
import app.annotation.SizeLevel;
import app.canvas.CanvasModel;

/**
 * Operation to do when color and selected nodes are changed
 */
public class ColorAndNodesOperation extends CompositeOperation {

  /**
   * Compound operation for canvas state manipulation
   */
  public ColorAndNodesOperation(CanvasModel state, final AnnotationColor color, final
                                SizeLevel size) {
    // The colour comes from the state at construction time, not from the color argument.
    addOperation(new ColorChangeOperation(state.getActiveNode(), state
        .getCurrentlySelectedColor()));
    addOperation(new ApplyToNodesOperation(state.getActiveNode(), state));
  }

  @Override
  public String getAnalyticsString() {
    return null;
  }

  @Override
  public boolean shouldAddToBackstack() {
    return true;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewImmediately() {
    return false;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewWithDelay() {
    return false;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }
}
