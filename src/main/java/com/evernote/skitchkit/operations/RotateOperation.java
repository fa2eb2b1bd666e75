/*
 * Rotates every element of the current document a quarter-step through traversers, which change
 * the document in place. Clockwise uses the right-rotating traverser and any other direction the
 * left one. unapply runs the opposite traverser. Both steps do nothing when the state or its
 * document is null.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Path;

import app.canvas.CanvasModel;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.traversal.RotateAllElementsLeftTraverser;
import com.evernote.skitchkit.models.traversal.RotateAllElementsRightTraverser;

/**
 * Operation to execute when the current page of the document is rotated
 *
 */

public class RotateOperation implements UndoableAction {
  private CanvasModel mState;
  private Path.Direction mDirection;

  public RotateOperation(Path.Direction direction, CanvasModel state) {
    mState = state;
    mDirection = direction;
  }

  @Override
  public void apply() {
    // With no state or document there is nothing to rotate, and apply returns without error.
    if (mState == null || mState.getDocument() == null) {
      return;
    }

    SkitchDomDocument toRotate = mState.getDocument();

    (mDirection == Path.Direction.CW ? new RotateAllElementsRightTraverser()
        : new RotateAllElementsLeftTraverser()).execute(toRotate);

    // The same, now rotated, document object is set back on the state.
    mState.setDocument(toRotate);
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
    // Rotation moves everything on the page, so the current drawing view is removed at once rather
    // than after a delay.
    return true;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewWithDelay() {
    return false;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }

  @Override
  public void unapply() {
    // Same null guard as apply, so undo is also a no-op when there is no document.
    if (mState == null || mState.getDocument() == null) {
      return;
    }

    SkitchDomDocument toRotate = mState.getDocument();

    (mDirection == Path.Direction.CW ? new RotateAllElementsLeftTraverser()
        : new RotateAllElementsRightTraverser()).execute(toRotate);

    mState.setDocument(toRotate);
  }
}
